/*
 * Persists one per-user delivery and read record for a chat message in Realm: who it concerns
 * (id_user and a linked Contacts), a numeric status, and when the message was received and read.
 * The static getByMessage finds all such records for one message by following the message link.
 */
package com.lanlaria.model;

import com.lanlaria.database.RealmManager;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ChatMessagesReadings extends RealmObject {

    @PrimaryKey
    String id;

    private String id_user;

    private int messageStatus;

    private Date readAt;
    private Date receivedAt;

    private Contacts user;
    private ChatMessages message;

    /**
     * Realm needs a public no-argument constructor. Here id_user starts as an empty string and
     * messageStatus as 0, while readAt and receivedAt stay null until a setter runs.
     */
    public ChatMessagesReadings(){
        this.id_user = "";
        this.messageStatus = 0;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public Contacts getUser() {
        return user;
    }

    public void setUser(Contacts user) {
        this.user = user;
    }

    public ChatMessages getMessage() {
        return message;
    }

    public void setMessage(ChatMessages message) {
        this.message = message;
    }

    /**
     * Queries through the linked object's field ("message.messageID"), so it returns every reading
     * whose message has the same ID as the argument. The argument must be non-null because its ID
     * is read first.
     */
    public static RealmResults<ChatMessagesReadings> getByMessage(ChatMessages chatMessages) {
        return RealmManager.getDb().where(ChatMessagesReadings.class).equalTo("message.messageID", chatMessages.getMessageID()).findAll();
    }
}
