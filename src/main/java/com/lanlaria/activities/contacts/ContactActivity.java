package com.lanlaria.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.lanlaria.R;
import com.lanlaria.adapters.EventTabsAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.adapter.Selectable;
import com.lanlaria.hcontactlist.HContactListView;
import com.lanlaria.hcontactlist.adapter.ContactListAdapter;
import com.lanlaria.model.ContactLists;
import com.lanlaria.model.Contacts;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker hosting TabContatti and, unless SHOW_LIST is false, TabListe. With
 * MULTIPLE_SELECT (the default when REQUEST_CODE is 100) taps collect contacts, or whole lists, in
 * the strip on top and the button returns them as CONTACTS (a wrapped List of Contacts).
 * Otherwise a tap on a contact returns it as CONTACT, and a tap on a list returns its contacts as
 * CONTACTS.
 */
public class ContactActivity extends AppCompatActivity {

    /**
     * What the selectors need from the screen: the strip's adapter, whose items are the
     * selection, and the redraws after a change.
     */
    public interface SelectionActions {
        ContactListAdapter<Contacts> getAdapter();

        void refresh();

        void scrollToLast();

        ContactsSelector getSelector();
    }

    private ContactListAdapter<Contacts> selectedAdapter;
    private HContactListView selectedList;
    private FloatingActionButton fabDone;
    // Built with the activity, because restored tabs ask for them while super.onCreate runs.
    private final SelectionActions actions = new PickerActions();
    private final ContactsSelector contactsSelector = new ContactsSelector(actions);
    private final ContactListsSelector listsSelector = new ContactListsSelector(actions);

    private boolean multipleSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        boolean showList = intent.getBooleanExtra("SHOW_LIST", true);
        boolean onlyUseApp = intent.getBooleanExtra("ONLY_USE_APP", true);
        boolean selectableList = intent.getBooleanExtra("SELECTABLE_LIST", true);
        multipleSelect = intent.getBooleanExtra("MULTIPLE_SELECT", intent.getIntExtra("REQUEST_CODE", 0) == 100);

        // The strip shows the contacts collected so far; a tap on one removes it.
        selectedAdapter = new ContactListAdapter<>(this, new NoOpItemListener<Contacts>() {
            @Override
            public void onItemClick(Contacts item, View view) {
                deselectContact(item);
            }
        });
        selectedList = findViewById(R.id.selContactList);
        selectedList.setAdapter(selectedAdapter);

        fabDone = findViewById(R.id.fabDone);
        fabDone.setOnClickListener(v -> returnSelection());

        Bundle args = new Bundle();
        args.putBoolean("MULTIPLE_SELECT", multipleSelect);
        args.putBoolean("ONLY_USE_APP", onlyUseApp);
        args.putBoolean("SELECTABLE_LIST", selectableList);

        EventTabsAdapter tabsAdapter = new EventTabsAdapter(getSupportFragmentManager());
        Fragment contactsTab = new TabContatti();
        contactsTab.setArguments(args);
        tabsAdapter.addFragment(contactsTab);

        if (showList) {
            Fragment listsTab = new TabListe();
            listsTab.setArguments(args);
            tabsAdapter.addFragment(listsTab);
        }

        ViewPager pager = findViewById(R.id.contact_pager);
        pager.setAdapter(tabsAdapter);

        TabLayout tabs = findViewById(R.id.contact_tabs);
        tabs.setupWithViewPager(pager);

        if (tabs.getTabAt(0) != null) {
            tabs.getTabAt(0).setText(R.string.contatti);
        }

        if (showList && tabs.getTabAt(1) != null) {
            tabs.getTabAt(1).setText(R.string.liste);
        }

        tabs.setVisibility(showList ? View.VISIBLE : View.GONE);

        updateSelectionViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public Selectable<Contacts> getContactsSelector() {
        return contactsSelector;
    }

    public Selectable<ContactLists> getListsSelector() {
        return listsSelector;
    }

    /**
     * A tap on a contact while collecting: adds it to the selection, or takes it out again.
     */
    public void deselectContact(Contacts contact) {
        contactsSelector.toggleContact(contact);
    }

    /**
     * A tap on a contact when picking one: hands it back to the caller.
     */
    public void returnContact(Contacts contact) {
        Intent data = new Intent();
        data.putExtra("CONTACT", Parcels.wrap(contact));

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A tap on a list while collecting: selects all its contacts, or takes them all out.
     */
    public void deselectList(ContactLists list) {
        listsSelector.toggleAll(list);
    }

    /**
     * A tap on a list when picking: hands back all its contacts.
     */
    public void returnList(ContactLists list) {
        returnContacts(new ArrayList<>(list.getContacts()));
    }

    public void setFabVisible(boolean visible) {
        if (visible && multipleSelect && !selectedAdapter.getItems().isEmpty()) {
            fabDone.show();
        } else if (!visible) {
            fabDone.hide();
        }
    }

    private void returnSelection() {
        returnContacts(new ArrayList<>(selectedAdapter.getItems()));
    }

    private void returnContacts(List<Contacts> contacts) {
        Intent data = new Intent();
        data.putExtra("CONTACTS", Parcels.wrap(contacts));

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The strip and the button show only while collecting, and only once something is chosen.
     */
    private void updateSelectionViews() {
        boolean hasSelection = multipleSelect && !selectedAdapter.getItems().isEmpty();

        selectedList.setVisibility(hasSelection ? View.VISIBLE : View.GONE);

        if (hasSelection) {
            fabDone.show();
        } else {
            fabDone.hide();
        }
    }

    private class PickerActions implements SelectionActions {
        @Override
        public ContactListAdapter<Contacts> getAdapter() {
            return selectedAdapter;
        }

        /**
         * Redraws the strip and the lists, whose rows show a check for selected contacts.
         */
        @Override
        public void refresh() {
            if (selectedAdapter == null) {
                return;
            }

            selectedAdapter.notifyDataSetChanged();
            updateSelectionViews();

            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TabContatti) {
                    ((TabContatti) fragment).refresh();
                } else if (fragment instanceof TabListe) {
                    ((TabListe) fragment).refresh();
                }
            }
        }

        @Override
        public void scrollToLast() {
            if (selectedAdapter.getItemCount() > 0) {
                selectedList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        }

        @Override
        public ContactsSelector getSelector() {
            return contactsSelector;
        }
    }
}
