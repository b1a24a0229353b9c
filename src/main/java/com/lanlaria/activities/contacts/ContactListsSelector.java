/*
 * Treats a whole contact list as one selectable row, using the host adapter's item list of
 * contacts as the selection, so a list counts as selected only when every one of its contacts is
 * in that adapter. Selecting adds the contacts one at a time through the host selector's
 * updateContactSelection without refreshing, then refreshes and scrolls once; deselecting removes
 * the list's contacts from the adapter items directly. Row listeners kept in items are registered
 * and notified through SelectionUtils and ThreadSafeListUtil.
 */
package com.lanlaria.activities.contacts;

import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.base.adapter.SelectionListener;
import com.lanlaria.base.adapter.SelectionUtils;
import com.lanlaria.base.collections.ThreadSafeListUtil;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.ContactLists;
import com.lanlaria.model.Contacts;

import java.util.ArrayList;
import java.util.List;

class ContactListsSelector implements Selectable {

    private List<SelectionListener> items = new ArrayList<>();
    private ContactActivity.SelectionActions host;

    @Override
    public void select(Object item) {
        // The cast is unchecked, so an item that is not a ContactLists throws ClassCastException.
        toggleAll((ContactLists) item);
    }

    @Override
    public void setSelected(Object item, boolean doSelect) {
        setAllSelected((ContactLists)item, doSelect);
    }

    @Override
    public boolean isSelected(Object item) {
        return isAllSelected((ContactLists)item);
    }

    public ContactListsSelector(ContactActivity.SelectionActions host) {
        this.host = host;
    }

    public boolean isAllSelected(ContactLists list) {
        // An empty contact list always counts as selected because containsAll of an empty
        // collection is true; toggling it takes the deselect path, which removes nothing but still
        // refreshes.
        return host.getAdapter().getItems().containsAll(list.getContacts());
    }

    public void setAllSelected(ContactLists list, boolean allSelected) {
        if (allSelected) {
            for (Contacts contact : list.getContacts()) {
                // notify is false so the adapter is refreshed and scrolled once after the loop
                // instead of once per contact.
                host.getSelector().updateContactSelection(contact, true, false);
            }
            host.refresh();
            host.scrollToLast();
        } else {
            // removeAll drops every occurrence of each of the list's contacts and bypasses the
            // contact selector; deselecting never scrolls.
            host.getAdapter().getItems().removeAll(list.getContacts());
            host.refresh();
        }
    }

    public void toggleAll(ContactLists list) {
        // A partly selected list counts as not selected, so toggling it selects the remaining
        // contacts.
        setAllSelected(list, !isAllSelected(list));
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
    public List<ContactLists> getSelectedItems() {
        return null;
    }

    @Override
    public void notifyListeners() {
    }

    @Override
    public void onChanged() {
        SelectionUtils.notifyAllListeners(this);
    }
}
