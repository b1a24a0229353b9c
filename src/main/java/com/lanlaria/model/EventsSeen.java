/*
 * Realm record holding only an event id, which is its primary key, so each id is stored once.
 */
package com.lanlaria.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EventsSeen extends RealmObject {

    @PrimaryKey
    int eventId;

    public EventsSeen(){}

    public int getEventId() {
        return eventId;
    }
}
