/*
 * Creates, edits and removes contact lists and contacts in Realm, mostly on the shared instance
 * from RealmManager.getDb(). The list writers open a transaction, set the fields, then link
 * contacts through addContacts. If linking throws a runtime exception, the transaction is
 * cancelled and the exception rethrown, so a half-filled list is never committed.
 */
package com.lanlaria.helper;

import android.graphics.Bitmap;

import com.lanlaria.base.util.ImageUtils;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ContactLists;
import com.lanlaria.model.Contacts;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

public class ContactListHelper {

    /**
     * The new list gets a random UUID string as its primary key. A null image leaves the image
     * field unset.
     */
    public static void createContactList(String name, List<Contacts> selectedContacts, Bitmap image) {
        RealmManager.getDb().beginTransaction();
        ContactLists contactList = RealmManager.getDb().createObject(ContactLists.class, UUID.randomUUID().toString());
        contactList.setName(name);

        if (image != null) {
            byte[] imageBytes = ImageUtils.toByteArray(image);
            contactList.setImage(imageBytes);
        }


        try {
            addContacts(contactList, selectedContacts);
        } catch (RuntimeException e) {
            RealmManager.getDb().cancelTransaction();
            throw e;
        }
        RealmManager.getDb().commitTransaction();


    }

    /**
     * The name is always overwritten, but a null bitmap keeps the stored image. Membership is
     * cleared and rebuilt, so afterwards the list holds the selected contacts in the order given.
     */
    public static void updateContactList(ContactLists contactList, String name, List<Contacts> selectedContacts, Bitmap bmImage) {
        RealmManager.getDb().beginTransaction();
        contactList.setName(name);

        if (bmImage != null) {
            byte[] imageBytes = ImageUtils.toByteArray(bmImage);
            contactList.setImage(imageBytes);
        }


        try {
            contactList.getContacts().clear();

            addContacts(contactList, selectedContacts);
        } catch (RuntimeException e) {
            RealmManager.getDb().cancelTransaction();
            throw e;
        }
        RealmManager.getDb().commitTransaction();
    }

    private static void addContacts(ContactLists contactList, List<Contacts> selectedContacts) {
        for (Contacts contact : selectedContacts) {
            // A contact that is no longer valid is fetched again by its id, so the list links a
            // managed object.
            if (!contact.isValid()) {
                contact = RealmManager.getDb().where(Contacts.class).equalTo("id", contact.getId()).findFirst();
            }
            contactList.getContacts().add(contact);
        }
    }

    /**
     * Runs inside executeTransaction on the given Realm, which commits when execute returns. The
     * contact is matched on its uuid field, not on id.
     */
    public static void setContactBlocked(String uuid, boolean blocked, Realm realm){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Contacts contact = realm.where(Contacts.class).equalTo("uuid",uuid).findFirst();
                contact.setIsBlocked(blocked);
            }
        });

    }

    public static void deleteAllContacts(){
        RealmManager.getDb().beginTransaction();
        RealmManager.getDb().where(Contacts.class).findAll().deleteAllFromRealm();
        RealmManager.getDb().commitTransaction();
    }

}
