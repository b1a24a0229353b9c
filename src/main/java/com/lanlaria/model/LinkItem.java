/*
 * Realm-persisted link record keyed by id, holding a url together with its title and description.
 */
package com.lanlaria.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LinkItem extends RealmObject {

    @PrimaryKey
    private String id;

    private String url;
    private String title;
    private String description;

    /**
     * Starts every field as an empty string so a new item never holds null text; since id is the
     * primary key, each item must get its own id before being stored beside others.
     */
    public LinkItem() {
        setId("");
        setUrl("");
        setTitle("");
        setDescription("");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
