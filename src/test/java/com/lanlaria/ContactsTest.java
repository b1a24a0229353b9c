package com.lanlaria;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlaria.activities.main.MainActivity;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.Contacts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.DeviceContext;
import host.PhoneBook;

import static org.junit.Assert.assertEquals;

/**
 * Job 11: the device's contacts sync; a number registered with the server becomes a contact with its welcome chat,
 * another doesn't, nor the user's own, and the contacts tab lists it when selected; a change to the address book syncs
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class ContactsTest {

    @Test
    public void aSyncKeepsTheRegisteredNumberAndDropsTheOther() throws Exception {
        Devices.start();
        PhoneBook.install();

        // a second user registered with the server; the address book holds their number and one nobody registered
        String carlaUuid = Devices.register("3335511002").getString("uuid");
        PhoneBook.add("Carla", "+39 333 551 1002");
        PhoneBook.add("Dario", "+39 333 551 1003");
        PhoneBook.add("Io", "+39 333 551 1001");

        // this app's user registers, and the main tabs open on the events with no contacts yet; the logged-in start
        // syncs the contacts through ContactService
        Devices.registerApp("3335511001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView listed = main.findViewById(R.id.contactListView);
        assertEquals(View.GONE, listed.getVisibility());
        Devices.goOnline();

        Devices.waitFor(() -> Contacts.getByUuid(carlaUuid, RealmManager.getDb()) != null);
        Contacts carla = Contacts.getByUuid(carlaUuid, RealmManager.getDb());
        assertEquals("Carla", carla.getUsername());
        assertEquals(1, RealmManager.getDb().where(Contacts.class).findAll().size());
        // the new contact's chat opens with its welcome line
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sieunito), RealmManager.getDb().where(ChatLists.class)
                .equalTo("id_user", carlaUuid).findFirst().getMessages().last().getMessage());

        // the contacts tab, once selected, lists her
        main.findViewById(R.id.action_contacts).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, listed.getVisibility());

        // a number added to the address book later is matched by the sync the change starts
        String elioUuid = Devices.register("3335511004").getString("uuid");
        PhoneBook.add("Elio", "+39 333 551 1004");
        Devices.waitFor(() -> Contacts.getByUuid(elioUuid, RealmManager.getDb()) != null);
        assertEquals(2, RealmManager.getDb().where(Contacts.class).findAll().size());
    }
}
