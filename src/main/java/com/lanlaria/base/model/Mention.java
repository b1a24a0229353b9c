/*
 * A mention inside a message, linked to a settable group chat member.
 */
package com.lanlaria.base.model;

//U = GroupChatUser
public interface Mention<U extends GroupChatUser2> {

    U getUser();

    void setUser(U user);

}
