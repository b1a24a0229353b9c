/*
 * Drives one Robolectric test through the whole life of a contact list: two contacts are written
 * straight into Realm, a list is built in ListCreateActivity with contacts picked in
 * ContactActivity and handed back as an activity result, then the list is toggled in a picker's
 * lists tab, edited twice and deleted through an action mode. The one Realm instance and the
 * managed ContactLists read at the start are checked after each step, so later assertions see what
 * the activities commit. Helpers find views: tabList locates a tab's RecyclerView among the
 * picker's fragments, and actionItem searches the window for an action-mode button.
 */
package com.lanlaria;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlaria.activities.contacts.ContactActivity;
import com.lanlaria.activities.contacts.ListCreateActivity;
import com.lanlaria.activities.contacts.TabContatti;
import com.lanlaria.activities.contacts.TabListe;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ContactLists;
import com.lanlaria.model.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a list of two contacts is made with the picker, picks both in the picker's lists tab, is edited, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    @Test
    public void aListOfTwoContactsIsMadeEditedAndDeleted() {
        // The seeded contacts "1" and "2" are the only rows the picker can show, so the clicks on
        // children 0 and 1 below pick both of them.
        Realm db = RealmManager.getDb();
        contact(db, "1", "Carla");
        contact(db, "2", "Dario");

        // made: a name, two contacts picked in ContactActivity, saved
        ListCreateActivity create = Robolectric.buildActivity(ListCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.namelist)).setText("Amici");
        create.findViewById(R.id.buttonselect).performClick();
        // Robolectric only records the started activity, so the picker is built from that recorded
        // intent here and its result is handed back to the creator by hand.
        Intent pick = shadowOf(create).getNextStartedActivity();
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        RecyclerView contacts = tabList(picker, TabContatti.class);
        contacts.getChildAt(0).performClick();
        contacts.getChildAt(1).performClick();
        picker.findViewById(R.id.fabDone).performClick();
        // Without this hand-over the creator never learns what was picked, and the list would be
        // saved with no contacts.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(create).clickMenuItem(R.id.save);
        // The test made no other list, so the first one found is the one just saved.
        ContactLists list = db.where(ContactLists.class).findFirst();
        assertEquals("Amici", list.getName());
        assertEquals(2, list.getContacts().size());

        // picked in the event form's picker: a tap on the list in its Lists tab picks both contacts, a second drops them
        ContactActivity invite = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("REQUEST_CODE", 100)).setup().get();
        ((ViewPager) invite.findViewById(R.id.contact_pager)).setCurrentItem(1);
        // This strip holds the contacts chosen so far, so its item count shows what the tap on the
        // list picked.
        RecyclerView picked = invite.findViewById(R.id.selContactList);
        tabList(invite, TabListe.class).getChildAt(0).performClick();
        assertEquals(2, picked.getAdapter().getItemCount());
        // A second tap on the same list row drops both of its contacts again, taking the count
        // back to 0.
        tabList(invite, TabListe.class).getChildAt(0).performClick();
        assertEquals(0, picked.getAdapter().getItemCount());

        // edited: renamed; a contact taken out leaves one, which is refused, then the list is renamed
        ListCreateActivity edit = Robolectric.buildActivity(ListCreateActivity.class, editing(list)).setup().get();
        assertEquals("Amici", ((EditText) edit.findViewById(R.id.namelist)).getText().toString());
        // Idled so the rows of the list's contacts are laid out before the long press finds child
        // 0.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) edit.findViewById(R.id.view_userlist)).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the removal confirmed in the dialog takes effect before save is pressed.
        ShadowLooper.idleMainLooper();
        shadowOf(edit).clickMenuItem(R.id.save);
        // The save with one contact left is refused: the editor stays open and the stored list
        // keeps both contacts, since nothing was committed.
        assertFalse(edit.isFinishing());
        assertEquals(2, list.getContacts().size());
        // A fresh editor reads the stored list again, so the removal made in the refused one is
        // not carried over.
        edit = Robolectric.buildActivity(ListCreateActivity.class, editing(list)).setup().get();
        ((EditText) edit.findViewById(R.id.namelist)).setText("Amiche");
        shadowOf(edit).clickMenuItem(R.id.save);
        // The editor finishing shows the save went through; the managed list reflects the new name
        // without another query.
        assertTrue(edit.isFinishing());
        assertEquals("Amiche", list.getName());
        assertEquals(2, list.getContacts().size());

        // deleted: a long press in the lists tab, then delete in the action mode
        ContactActivity lists = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("SELECTABLE_LIST", false)).setup().get();
        ((ViewPager) lists.findViewById(R.id.contact_pager)).setCurrentItem(1);
        // The long press on the list starts the action mode; idling lets its buttons appear in the
        // window.
        tabList(lists, TabListe.class).getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        // The action-mode button is searched through the whole window's view tree, by the item id
        // it shows.
        actionItem(lists.getWindow().getDecorView(), R.id.action_delete).performClick();
        assertEquals(0, db.where(ContactLists.class).findAll().size());
    }

    /**
     * Written with copyToRealmOrUpdate, so a second call with the same id overwrites that contact
     * instead of adding one.
     */
    private static void contact(Realm db, String id, String name) {
        Contacts contact = new Contacts();
        contact.setId(id);
        contact.setIdString(id);
        contact.setUuid("uuid-" + id);
        contact.setUsername(name);
        contact.setIsUsingApp(true);
        db.executeTransaction(realm -> realm.copyToRealmOrUpdate(contact));
    }

    /**
     * Opening ListCreateActivity with this LIST_ID extra loads the existing list instead of
     * starting a new one.
     */
    private static Intent editing(ContactLists list) {
        return new Intent(RuntimeEnvironment.getApplication(), ListCreateActivity.class).putExtra("LIST_ID", list.getId());
    }

    /** The rows of the picker's tab of that class. */
    private static RecyclerView tabList(ContactActivity activity, Class<? extends Fragment> tab) {
        // Idled first so pending fragment work, such as the page change to the lists tab, has
        // created the fragment's view; a missing tab fails the test with the AssertionError below.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.contactListView);
        }
        throw new AssertionError(tab + " not shown");
    }

    /**
     * Depth-first search that returns the first ActionMenuItemView whose item carries the id, or
     * null when none does.
     */
    private static View actionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = actionItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
