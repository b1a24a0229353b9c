package com.lanlaria.base.model;

/**
 * A user taking part in a chat.
 */
public interface ChatUser extends UserInfo {

}
