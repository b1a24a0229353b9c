/*
 * Holds one pinged-user record stored in Realm and keyed by a string id. It carries the username,
 * the user id, a numeric state, a message, phone numbers, a distance string, coordinates as
 * strings, a creation date and links to a Ping and a Contacts. All members are plain field
 * accessors. PingedUsers$$Parcelable copies every field except ping and user.
 */
package com.lanlaria.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class PingedUsers extends RealmObject {

    /**
     * This is the Realm primary key, so its value must be unique among stored PingedUsers.
     */
    @PrimaryKey
    private String id;
    private String username;
    private String id_user;
    /**
     * It starts at 0 from the constructor and is parcelled as a plain int with no null marker.
     */
    private int state;
    private String phoneNumbers;
    private String distanza;
    private String message;
    /**
     * This link is not part of the parcel form, so a copy read back from a Parcel has null here.
     */
    private Ping ping;
    /**
     * Like ping, this link is left out of the parcel form and comes back null after unparcelling.
     */
    private Contacts user;
    private Date createdAt;
    /**
     * Latitude and longitude are kept as strings and pass through the parcel wrapper unchanged.
     */
    private String latitude;
    private String longitude;
    /**
     * The type is boxed so it can hold null, and the parcel wrapper writes an extra marker to keep
     * null apart from false.
     */
    private Boolean displayed;

    /**
     * PingedUsers$$Parcelable.read calls this constructor and then sets every copied field, so
     * these defaults survive only for ping and user. Note that id_user starts empty rather than
     * null.
     */
    public PingedUsers() {
        this.id_user = "";
        state = 0;
        displayed = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Ping getPing() {
        return ping;
    }

    public void setPing(Ping ping) {
        this.ping = ping;
    }

    public Contacts getUser() {
        return user;
    }

    public void setUser(Contacts user) {
        this.user = user;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * This can return null, so callers that unbox it must check first.
     */
    public Boolean getDisplayed() {
        return displayed;
    }

    public void setDisplayed(Boolean displayed) {
        this.displayed = displayed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDistanza() {
        return distanza;
    }

    public void setDistanza(String distanza) {
        this.distanza = distanza;
    }
}
