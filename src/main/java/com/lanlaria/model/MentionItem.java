/*
 * Realm-persisted mention of a GroupChatUser inside a piece of text, recording the user and a
 * start and end position; it serves the Mention interface through getUser and setUser.
 */
package com.lanlaria.model;

import com.lanlaria.base.model.Mention;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MentionItem extends RealmObject implements Mention<GroupChatUser> {

    @PrimaryKey
    private String id;

    /**
     * Link to the mentioned member's row, which stays null until setUser is called.
     */
    private GroupChatUser user;
    private int rangeStart;
    private int rangeEnd;

    /**
     * Both range fields start at -1, a position no real text offset takes, and the user starts
     * null.
     */
    public MentionItem() {
            setId("");
            setUser(null);
            setRangeStart(-1);
            setRangeEnd(-1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public GroupChatUser getUser() {
        return user;
    }

    @Override
    public void setUser(GroupChatUser user) {
        this.user = user;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

}
