/*
 * Models a contact that is stored in Realm, carried between components through Parceler, and
 * exposed as an IdentifiedUser linked to a ChatLists. Phone numbers are persisted as one
 * comma-joined string. An ignored list mirrors that string, and the add and remove methods edit
 * the list and rejoin the string. Static helpers look up contacts and their blocked state by
 * idString, uuid or phone number.
 */
package com.lanlaria.model;

import android.text.TextUtils;

import com.lanlaria.base.model.IdentifiedUser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Contacts extends RealmObject implements IdentifiedUser<ChatLists> {
	/**
	 * The indexed fields include idString and uuid, which getById and getByUuid match by equality.
	 */
	@Index
	String contactId;
    @Index
	String idString;
	@Index
	String facebook_id;

	@Index
	String uuid;

	String rawContactId;
    String firstName;
    String lastName;

    Date createdAt;

    String status;
    String username;

    ChatLists chatList;

    @PrimaryKey
    String id;
    String imageUrl;

    boolean isOnline;
    boolean isChat;
    boolean checked;
    boolean isBlocked = false;
    boolean isUsingApp = false;

    String emails;
    String emailLabels;

    /**
     * Holds the comma-separated phone numbers, for example "111,222". This is the only form of the
     * numbers that Realm stores.
     */
    String phoneNumbers;
    
    @Ignore
    private List<String> phoneNumberList;

    /**
     * The indexed strings and phoneNumbers start as empty strings. firstName, lastName and
     * username stay null until they are set.
     */
    public Contacts() {
        this.contactId = "";
        this.idString = "";
        this.uuid = "";
        this.phoneNumbers = "";
        this.isBlocked = false;
        this.isUsingApp = false;
        this.facebook_id = "";
        phoneNumberList = new ArrayList<>();
    }

    /**
     * Try to get a contact instance by its idString
     */
    public static Contacts getById(String id, Realm realm) {
        // Matches idString rather than the primary key id. It returns null when no contact
        // matches.
        return realm.where(Contacts.class).equalTo("idString", id).findFirst();
    }

    /**
     * Try to get a contact instance by its uuid
     */
    public static Contacts getByUuid(String uuid, Realm realm) {
        return realm.where(Contacts.class).equalTo("uuid", uuid).findFirst();
    }

    /**
     * Get Blocked state for a specific ID
     */
    public static boolean getBlockedById(String uuid, Realm realm) {
        // Gives false both for an unknown uuid and for a contact that is not blocked.
        Contacts thisContact = getByUuid(uuid, realm);
        return (thisContact != null) && (thisContact.isBlocked());
    }

    /**
     * Get Blocked state for a specific phone number
     */
    public static boolean getBlockedByPhone(String phoneNumber, Realm realm) {
        // contains is a substring test, so it only narrows the candidates. The split check then
        // needs an exact entry. For example, with phoneNumbers "5551234,999" and the query "123",
        // the contact is fetched but skipped.
        for (Contacts contact : realm.where(Contacts.class).contains("phoneNumbers", phoneNumber).findAll()) {
            if (contact.isBlocked() && Arrays.asList(contact.getPhoneNumbers().split(",")).contains(phoneNumber)) return true;
        }
        return false;
    }

    public boolean isChecked()
    {
        return checked;
    }
    
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    @Override
    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * getName and setName read and write the same field as the firstName accessors.
     */
    public String getName() {
        return this.firstName;
    }

    public void setName(String name) {
        this.firstName = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Splits a non-empty value into phoneNumberList. A null or empty value updates only the string
     * and leaves the list as it was.
     */
    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
        if(phoneNumbers != null && !phoneNumbers.isEmpty()){
            phoneNumberList = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
        }
    }

    /**
     * Adds a number only when hasNumber finds no exact entry, so duplicates are not added. For
     * example, "111,222" plus "333" becomes "111,222,333".
     */
    public void addPhoneNumbers(String phoneNumbers) {
        int position = hasNumber(phoneNumbers);
        if (position < 0) {
            phoneNumberList.add(phoneNumbers);
            rebuildPhoneString();
        }
    }

    private void rebuildPhoneString() {
        this.phoneNumbers = TextUtils.join(",", phoneNumberList);
    }

    /**
     * position is an int, so the list removes by index rather than by value. If the number is
     * absent, nothing changes.
     */
    public void removePhoneNumbers(String phoneNumber) {
        int position = hasNumber(phoneNumber);
        if (position >= 0) {
            phoneNumberList.remove(position);
            rebuildPhoneString();
        }
    }

    /**
     * Returns the index of the first exact match, or -1. The loop condition stops at the first
     * hit.
     */
    private int hasNumber(String phoneNumber){
        if (phoneNumberList.isEmpty() && phoneNumbers != null && !phoneNumbers.isEmpty()) {
            phoneNumberList = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
        }
        int position = -1;
        int size = phoneNumberList.size();

        for (int i = 0; i < size && position < 0; i++) {
            if(phoneNumberList.get(i).equals(phoneNumber)) position = i;
            else position = -1;
        }

        return position;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getEmailLabels() {
        return emailLabels;
    }

    public void setEmailLabels(String emailLabels) {
        this.emailLabels = emailLabels;
    }

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * This delegating accessor, like isIsUsingApp, is the form the Parcelable writer calls.
	 */
	public boolean isIsBlocked() {
		return isBlocked();
	}

	public void setIsBlocked(boolean blocked) {
		this.isBlocked = blocked;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	@Override
	public boolean isIsUsingApp() {
		return isUsingApp();
	}

	public void setIsUsingApp(boolean usingApp) {
		this.isUsingApp = usingApp;
	}

	public boolean isUsingApp() {
		return isUsingApp;
	}

	public String getFacebook_id() {
		return facebook_id;
	}

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	public boolean isChat() {
		return isChat;
	}

	public void setIsChat(boolean isChat) {
		this.isChat = isChat;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

    /**
     * Get the Chatlist for this user
     */
    @Override
    public ChatLists getChatList(){
        return chatList;
    }

    /**
     * Set the ChatList for this user
     */
    @Override
    public void setChatList(ChatLists chatList){
        this.chatList = chatList;
    }

    /**
     * When both names are blank after trimming, the result is the trimmed username, or a fixed
     * placeholder if the username is blank too. Otherwise it joins the trimmed non-blank parts
     * with no separator, so " Ann " and "Lee" give "AnnLee".
     */
    public String getFullName() {
        String fullName = "";
        if (this.firstName.trim().equalsIgnoreCase("") && this.lastName.trim().equalsIgnoreCase("")) {
            if (!this.username.trim().equalsIgnoreCase("")) {
                fullName = this.username.trim();
            } else {
                fullName = "Sconosciuto";
            }
        } else {
            if (!this.firstName.trim().equalsIgnoreCase("")) {
                fullName += this.firstName.trim();
            }
            if (!this.lastName.trim().equalsIgnoreCase("")) {
                fullName += this.lastName.trim();
            }
        }
        return fullName;
    }

    @Override
    public String toString() {
        return "ID: " + contactId + ", Nome: " + this.username + ", numeri: " + this.getPhoneNumbers();
    }

    @Override
    public String getUuid() { return uuid; }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Appends a fixed host suffix to uuid.
     */
    public String getFullUserId() {
        return uuid+"@node0.frind.it";
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }


    /**
     * Equality and hashCode both depend only on the primary key id, which keeps them consistent.
     * Both need id to be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Contacts) && this.id.equals(((Contacts) obj).getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
