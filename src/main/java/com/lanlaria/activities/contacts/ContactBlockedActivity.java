package com.lanlaria.activities.contacts;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.lanlaria.R;
import com.lanlaria.adapters.ContactListAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.AlertDialogHelper;
import com.lanlaria.helper.ContactListHelper;
import com.lanlaria.helper.JidHelper;
import com.lanlaria.model.Contacts;

import java.util.Collections;

/**
 * The blocked contacts, opened from the contact settings. A tap offers to unblock the contact on
 * the server, after which it leaves the list.
 */
public class ContactBlockedActivity extends AppCompatActivity {

    private ContactListAdapter adapter;
    private View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_blocked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.contatti_bloccati);
        }

        emptyText = findViewById(R.id.emptyText);

        RecyclerView list = findViewById(R.id.blockedListView);
        list.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ContactListAdapter(this, RealmManager.getDb(), new NoOpItemListener<Contacts>() {
            @Override
            public void onItemClick(Contacts item, View view) {
                confirmUnblock(item);
            }
        });
        list.setAdapter(adapter);

        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refresh() {
        adapter.reloadContacts(RealmManager.getDb());

        emptyText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void confirmUnblock(Contacts contact) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.sblocca_contatto, contact.getUsername()))
                .setPositiveButton(R.string.sblocca, (dialog, which) -> unblock(contact))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void unblock(Contacts contact) {
        String uuid = contact.getUuid();

        JidHelper.INSTANCE.setContactsBlocked(Collections.singletonList(contact), false, result -> {
            if (result != null && result) {
                ContactListHelper.setContactBlocked(uuid, false, RealmManager.getDb());

                refresh();
            } else {
                AlertDialogHelper.showError(this);
            }
        });
    }
}
