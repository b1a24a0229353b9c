/*
 * Tracks which single contacts are selected, using the host adapter's item list as the selection,
 * so adding a contact there selects it and removing it deselects it. select toggles, setSelected
 * forces a state and refreshes, and updateContactSelection lets callers such as
 * ContactListsSelector batch many changes with notify off and refresh once afterwards.
 * getSelectedItems hands out that adapter list and notifyListeners empties it. Row listeners in
 * items are handled through SelectionUtils and ThreadSafeListUtil.
 */
package com.lanlaria.activities.contacts;

import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.SelectionUtils;
import com.lanlaria.base.collections.ThreadSafeListUtil;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.Contacts;

import java.util.ArrayList;
import java.util.List;

class ContactsSelector implements Selectable {

    private List<SelectionListener> items = new ArrayList<>();
    private ContactActivity.SelectionActions host;

    @Override
    public void select(Object item) {
        toggleContact((Contacts) item);
    }

    @Override
    public void setSelected(Object item, boolean doSelect) {
        setContactSelected((Contacts)item, doSelect);
    }

    @Override
    public boolean isSelected(Object item) {
        return isContactSelected((Contacts)item);
    }

    public ContactsSelector(ContactActivity.SelectionActions host) {
        this.host = host;
    }

    public boolean isContactSelected(Contacts user){
        boolean selected = false;
        List<Contacts> _dataSelected = host.getAdapter().getItems();
        if(!_dataSelected.isEmpty()){
            // contains relies on the equals of Contacts; the isEmpty check only skips the search
            // and does not change the result.
            if(_dataSelected.contains(user)) selected=true;
        }
        return selected;
    }

    public void setContactSelected(Contacts user, boolean doSelected) {
        updateContactSelection(user, doSelected, true);
    }

    public void updateContactSelection(Contacts user, boolean doSelected, boolean notify) {
        if (doSelected){
            // The membership check keeps a contact from being added twice; adding goes through the
            // adapter's add while removal edits its item list directly.
            if(!isContactSelected(user)) host.getAdapter().add(user);
        } else {
            // remove takes out only the first matching entry and does nothing when the contact is
            // absent.
            host.getAdapter().getItems().remove(user);
        }
        // With notify false nothing is refreshed, so the caller must call host.refresh itself
        // afterwards.
        if(notify) {
            host.refresh();
            // Only selecting scrolls to the last item; deselecting just refreshes.
            if (doSelected) host.scrollToLast();
        }
    }

    public void toggleContact(Contacts user) {
        // Unlike setContactSelected, toggling refreshes but never scrolls.
        if(isContactSelected(user)){
            host.getAdapter().getItems().remove(user);
        } else {
            host.getAdapter().add(user);
        }
        host.refresh();
    }

    @Override
    public List<Contacts> getSelectedItems() {
        // The selection is the adapter's item list, the same one the other methods add to and
        // remove from.
        return host.getAdapter().getItems();
    }

    @Override
    public void notifyListeners() {
        // Empties the whole selection and refreshes, which amounts to a full deselect.
        host.getAdapter().getItems().clear();
        host.refresh();
    }

    /**
     * Registers a row as a listener of selection changes, once.
     */
    @Override
    public boolean addItem(Object item) {
        return ThreadSafeListUtil.addIfAbsent(this, item);
    }

    @Override
    public List<SelectionListener> getList() {
        return items;
    }

    @Override
    public void clearSelection(boolean doSelect) {
        SelectionUtils.resetSelection(this, doSelect);
    }

    @Override
    public boolean isValid(Object item) {
        return ThreadSafeListUtil.addIfAbsent(this, item);
    }

    @Override
    public Constants.SelectionType getSelectionType() {
        return SelectionUtils.defaultSelectionType(this);
    }

    @Override
    public void onChanged() {
        SelectionUtils.notifyAllListeners(this);
    }
}
