/*
 * Holds one user's ping list in Realm, keyed by id_user, with its own name, phone numbers and
 * picture plus an optional linked Contacts user, and exposes it through the UserInfo interface.
 * getImageUrl and getFullUsername prefer the linked user's data and fall back to the local fields
 * when no user is set.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.UserInfo;
import com.lanlaria.database.RealmManager;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class PingLists extends RealmObject implements UserInfo {

    /**
     * Primary key, so each user id has at most one PingLists.
     */
    @PrimaryKey
    private String id_user;
    private String phoneNumbers;
    private String username;
    private String picUrl;
    private int type;
    private Date updatedAt;
    private Date createdAt;
    private Contacts user;
    /**
     * The constructor sets this to an empty list, so a new object never starts with null.
     */
    private RealmList<Ping> pings;

    public PingLists() {
        id_user = "";
        pings = new RealmList<>();
        type = 0;
        user = null;
    }

    /**
     * Looks up a record by id_user in the Realm returned by RealmManager.getDb(); returns null
     * when no record matches.
     */
    public static PingLists getById(String userId){
        return RealmManager.getDb().where(PingLists.class)
                .equalTo("id_user",userId)
                .findFirst();
    }

    @Override
    public String getUuid() {
        return getId_user();
    }

    @Override
    public String getImageUrl() {
        // A linked Contacts wins even when its image URL is null; picUrl is used only when user
        // itself is null.
        if (getUser() != null)
            return getUser().getImageUrl();
        else
            return getPicUrl();
    }

    public String getFullUsername() {
        if (getUser() != null)
            return getUser().getUsername();
        else
            return getUsername();
    }

    @Override
    public boolean isIsUsingApp() {
        return false;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public RealmList<Ping> getPings() {
        return pings;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Contacts getUser() {
        return user;
    }

    public void setUser(Contacts user) {
        this.user = user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
