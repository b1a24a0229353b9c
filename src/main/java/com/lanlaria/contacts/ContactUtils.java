/*
 * Builds a contact card from the platform contacts provider, and seeds a chat for a contact.
 * readContact takes the raw contact id from the first row at the given uri. It then reads that raw
 * contact's name, organization, postal, phone, email and website data rows into the card.
 * ensureWelcomeMessage creates a chat list holding one status message, and reports the message to
 * the app notifier, only when the contact has no chat list yet.
 */
package com.lanlaria.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanlaria.R;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.ContactCard;
import com.lanlaria.model.Contacts;
import com.lanlaria.service.AppServices;

import io.realm.Realm;

public class ContactUtils {

    /**
     * Returns null when the uri query gives no cursor or no rows, or when the first row's raw
     * contact id is null. Otherwise it returns a card with whatever data rows were found, possibly
     * none beyond the id.
     */
    public static ContactCard readContact(Context context, Uri u) {
        ContactCard card = null;
        ContentResolver resolver = context.getContentResolver();

        // Query to get the specific raw contact id
        Cursor c = resolver.query(u, null,null,null, null);

        // Read all the phone number, email, name information into the contact
        String id = null;
        // Only the first row's raw contact id is used, and the cursor is closed before the
        // variable is reused for the second query.
        if(c != null && c.moveToFirst()) {
            id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID));
        }
        if(c != null) {
            c.close();
        }

        if(id != null) {
            card = new ContactCard(id);
            // The repeated COMPANY entries still do their job: in ContactsContract,
            // Organization.COMPANY, Phone.NUMBER, Email.ADDRESS,
            // StructuredPostal.FORMATTED_ADDRESS and Website.URL all name the same generic data
            // column, so this projection supplies every column the switch below reads.
            String[] params = new String[] {
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.COMPANY
            };

            // Seven placeholders: the first takes the raw contact id, and the six MIMETYPE ones
            // take the six content item types in args, in the same order.
            String where = ContactsContract.Data.RAW_CONTACT_ID
                    + "=? AND (" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?"
                    + " OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?"
                    + " OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?)";

            String[] args = new String[] {
                    id,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
            };

            c = resolver.query(ContactsContract.Data.CONTENT_URI, params, where, args, null);
            // Each row is one data item. Phone, email, postal and website rows append to the card,
            // while name and organization rows overwrite it, so a later row of those two kinds
            // wins.
            if(c.moveToFirst()) {
                do {
                    String mime = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    switch(mime) {
                        case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                            card.setGivenName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                            card.setFamilyName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                            // Spaces are stripped, so a stored number "+1 555 0100" is added as
                            // "+15550100".
                            card.addPhoneNumber(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", ""));
                            break;
                        case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                            card.addEmailAddress(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                            break;
                        case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                            // Multi-line addresses are flattened: "1 Main St\nSpringfield" becomes
                            // "1 Main St Springfield".
                            card.addPostalAddress(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)).replace("\n"," "));
                            break;
                        case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                            card.addUrlAddress(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)));
                            break;
                        case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                            card.setOrganizationName(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
                            break;
                    }

                } while(c.moveToNext());
            }
            c.close();
        }

        return card;
    }

    static void ensureWelcomeMessage(Contacts contact, Realm realm, Context context) {
        // Any chat list whose id_user equals the contact's uuid makes this method do nothing, so
        // no second welcome message is created for that contact.
        ChatLists list = realm.where(ChatLists.class).equalTo("id_user", contact.getUuid()).findFirst();
        if(list == null) {
            list = ChatHelper.createChatListForContact(contact, realm);
            String message = context.getString(R.string.sieunito);
            ChatMessages loggedEntry = ChatHelper.createStatusMessage(contact.getUuid(), message, list, realm);

            AppServices.getInstance().getNotifier().onMessageAdded(loggedEntry);
        }
    }
}
