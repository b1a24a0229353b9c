/*
 * Holds one contact's card and converts it three ways: from JSON received in a chat, back to JSON
 * for sending, and into contact data rows for saving. The name fields are set through setters. The
 * four lists only grow, through the add methods or through readList while parsing, and nothing
 * removes entries. fromJson and toJson use the same key names, and because toJson leaves a null
 * field out, a round trip turns a missing field back into null. getFullName and toContentValues
 * read the same state, so a card built either way can be shown and saved.
 */
package com.lanlaria.model;

import android.content.ContentValues;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact card as shared in a chat: the name, the organization and the phone numbers, e-mail,
 * postal and web addresses of one raw contact. In a message it travels as JSON whose keys are the
 * field names below, the lists as arrays of strings.
 */
public class ContactCard {

    /**
     * Fixed at construction, and null when fromJson finds no rawId key. Within this class it is
     * only read by toJson.
     */
    private final String rawId;
    private String givenName;
    private String familyName;
    private String organizationName;
    /**
     * The four lists are final and start empty. Entries keep insertion order and duplicates are
     * kept, and toJson and toContentValues both emit them in that order.
     */
    private final List<String> phoneNumbers = new ArrayList<>();
    private final List<String> emailAddresses = new ArrayList<>();
    private final List<String> postalAddresses = new ArrayList<>();
    private final List<String> urlAddresses = new ArrayList<>();

    public ContactCard(String rawId) {
        this.rawId = rawId;
    }

    /**
     * Reads a card from its JSON; returns null when the text is not a card.
     */
    public static ContactCard fromJson(String json) {
        // Any JSONException, whether from malformed text or from reading a list, ends the whole
        // parse, so no partly filled card is returned.
        try {
            JSONObject object = new JSONObject(json);
            // optString with a null fallback gives null for an absent key, which is how toJson
            // encodes a null field.
            ContactCard card = new ContactCard(object.optString("rawId", null));
            card.setGivenName(object.optString("givenName", null));
            card.setFamilyName(object.optString("familyName", null));
            card.setOrganizationName(object.optString("organizationName", null));
            // Entries are appended to the new card's own empty lists, so the result holds exactly
            // the array contents.
            readList(object, "phoneNumbers", card.phoneNumbers);
            readList(object, "emailAddresses", card.emailAddresses);
            readList(object, "postalAddresses", card.postalAddresses);
            readList(object, "urlAddresses", card.urlAddresses);
            return card;
        } catch (JSONException e) {
            // The failure is only logged; callers must treat null as "not a contact card", not as
            // an empty card.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The card as the JSON that fromJson reads.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key instead of writing JSON null, so
            // null fields are absent from the text and fromJson reads them back as null.
            object.put("rawId", rawId);
            object.put("givenName", givenName);
            object.put("familyName", familyName);
            object.put("organizationName", organizationName);
            // Each list is copied into a JSONArray of strings; an empty list is still written as
            // an empty array.
            object.put("phoneNumbers", new JSONArray(phoneNumbers));
            object.put("emailAddresses", new JSONArray(emailAddresses));
            object.put("postalAddresses", new JSONArray(postalAddresses));
            object.put("urlAddresses", new JSONArray(urlAddresses));
            return object.toString();
        } catch (JSONException e) {
            // The keys are fixed non-null strings and the values are strings or arrays, so the
            // checked exception is not expected; it is rethrown unchecked so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    private static void readList(JSONObject object, String key, List<String> into) throws JSONException {
        // optJSONArray returns null both when the key is missing and when its value is not an
        // array; either way the list is left as it was.
        JSONArray array = object.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getString can throw JSONException, which reaches fromJson and discards the whole
                // card.
                into.add(array.getString(i));
            }
        }
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void addPhoneNumber(String phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    public void addEmailAddress(String emailAddress) {
        emailAddresses.add(emailAddress);
    }

    public void addPostalAddress(String postalAddress) {
        postalAddresses.add(postalAddress);
    }

    public void addUrlAddress(String urlAddress) {
        urlAddresses.add(urlAddress);
    }

    /**
     * Given and family name joined by a space; a missing part is left out.
     */
    public String getFullName() {
        // Example: given "Ana" with a null family name gives "Ana ", and trim makes it "Ana". Both
        // null gives the empty string, never null.
        String given = givenName != null ? givenName : "";
        String family = familyName != null ? familyName : "";
        return (given + " " + family).trim();
    }

    public boolean hasPostalAddresses() {
        return !postalAddresses.isEmpty();
    }

    /**
     * The card as contact data rows (one per name, organization, number and address), as the
     * contacts app's insert screen takes them.
     */
    public ArrayList<ContentValues> toContentValues() {
        // Rows come out in a fixed order: name, organization, then every phone, e-mail, postal and
        // web entry in list order. Example: no organization, two numbers and one e-mail give four
        // rows.
        ArrayList<ContentValues> rows = new ArrayList<>();

        // The name row is always added, even when both name parts are null, so the result is never
        // empty.
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        rows.add(name);

        // Unlike the name row, the organization row is skipped when the text is null or empty.
        if (organizationName != null && !organizationName.isEmpty()) {
            ContentValues organization = new ContentValues();
            organization.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            organization.put(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationName);
            rows.add(organization);
        }
        for (String phoneNumber : phoneNumbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            rows.add(phone);
        }
        for (String emailAddress : emailAddresses) {
            ContentValues email = new ContentValues();
            email.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            email.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailAddress);
            rows.add(email);
        }
        for (String postalAddress : postalAddresses) {
            ContentValues postal = new ContentValues();
            postal.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            // Each postal address goes in as one formatted string; it is not split into street,
            // city or code.
            postal.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postalAddress);
            rows.add(postal);
        }
        for (String urlAddress : urlAddresses) {
            ContentValues website = new ContentValues();
            website.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            website.put(ContactsContract.CommonDataKinds.Website.URL, urlAddress);
            rows.add(website);
        }
        return rows;
    }
}
