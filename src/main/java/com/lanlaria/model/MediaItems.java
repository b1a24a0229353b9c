/*
 * Realm-persisted media record keyed by id, storing sender, receiver, creation time, name, type,
 * state, remote url, local original path and an optional thumbnail kept as raw bytes. It serves
 * the MediaItem interface through getName, getUrl, getType, getState, getThumb and getId, while
 * the sender, receiver, time and path accessors are its own.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.MediaItem;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MediaItems extends RealmObject implements MediaItem {

    @PrimaryKey
    private String id;

    private String sender;
    private String receiver;
    private Date createdAt;
    private String name;
    private String type;
    private String state;
    private String url;
    private String originalPath;

    /**
     * Thumbnail image data stored inline as binary in the row; null means there is none.
     */
    private byte[] thumb;

    /**
     * url and originalPath start as empty strings and thumb as null; id, sender, receiver,
     * createdAt, name, type and state stay null until set.
     */
    public MediaItems() {
        setUrl("");
        setThumb(null);
        setOriginalPath("");
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() { return sender; }

    public void setSender(String sender) {this.sender = sender; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) {this.createdAt = createdAt; }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public byte[] getThumb() {
        return thumb;
    }

    /**
     * Accepts null, which the constructor itself uses to mean no thumbnail.
     */
    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
