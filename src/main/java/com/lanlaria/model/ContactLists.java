/*
 * Stores a named, optionally imaged group of Contacts as a Realm object with a string primary key.
 */
package com.lanlaria.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContactLists extends RealmObject{
    @PrimaryKey
    private String id;
    private String name;
    private byte[] image;
    private RealmList<Contacts> contacts;

    /**
     * Starts contacts as an empty RealmList so that getContacts never returns null on a newly
     * built, unmanaged instance.
     */
    public ContactLists(){
        this.contacts = new RealmList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public RealmList<Contacts> getContacts() {
        return contacts;
    }

    public void setContacts(RealmList<Contacts> contacts) {
        this.contacts = contacts;
    }
}
