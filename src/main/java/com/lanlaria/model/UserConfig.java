package com.lanlaria.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted user setting: one row per config key, holding its value as a string.
 */
public class UserConfig extends RealmObject {

    @PrimaryKey
    private String key;
    private String value;

    public UserConfig() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
