/*
 * Realm-persisted record of one member of a group chat, linking an optional Contacts entry and the
 * ChatLists group it belongs to, and exposing both through the GroupChatUser2 interface. Rows are
 * found by uuid through getByUuid, which queries the Realm returned by RealmManager.getDb(); the
 * uuid and idString columns are indexed for such equality lookups. The shown name is resolved at
 * read time, so a linked contact's name replaces the stored username without the row itself being
 * changed.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.GroupChatUser2;
import com.lanlaria.database.RealmManager;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class GroupChatUser extends RealmObject implements GroupChatUser2<Contacts, ChatLists> {

    /**
     * Primary key, so each stored row needs a distinct id; it is written through setId and has no
     * getter here.
     */
    @PrimaryKey
    String id;
    private String username = "";
    private int status = 0;
    private String phoneNumbers = "";
    private String imageUrl = "";
    @Index
    private String idString = "";
    @Index
    private String uuid = "";
    private boolean isAdmin = false;
    private boolean banned = false;
    /**
     * Stays null until setContact is called, and while null getUsername falls back to the stored
     * username.
     */
    private Contacts contact = null;
    private ChatLists groupChat;
    private int color = 0;

    /**
     * Returns the first row whose uuid equals the argument, or null when no row matches; it is
     * package-private, so only code in this package can call it.
     */
    static GroupChatUser getByUuid(String uuid) {
        return RealmManager.getDb().where(GroupChatUser.class)
                .equalTo("uuid", uuid).findFirst();
    }

    @Override
    public String getUsername() {
        // The linked contact's name takes precedence over the stored one
        if (getContact() != null) {
            return getContact().getUsername();
        }
        return username;
    }

    /**
     * Has a visible effect through getUsername only while no contact is linked.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public Contacts getContact() {
        return contact;
    }

    @Override
    public void setContact(Contacts contact) {
        this.contact = contact;
    }

    @Override
    public ChatLists getGroupChat() {
        return groupChat;
    }

    @Override
    public void setGroupChat(ChatLists groupChat) {
        this.groupChat = groupChat;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    /**
     * Fixed to true for every member, whatever the stored fields hold.
     */
    @Override
    public boolean isIsUsingApp() {
        return true;
    }
}
