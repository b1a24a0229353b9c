/*
 * A chat user inside a group, exposing phone numbers, status, a settable contact record and a
 * settable owning chat list.
 */
package com.lanlaria.base.model;

//C = Contact
//CL = ChatList
public interface GroupChatUser2<C extends IdentifiedUser, CL extends ChatList> extends ChatUser {

    String getPhoneNumbers();

    @Override
    String getUsername();

    C getContact();

    void setContact(C contact);

    @Override
    String getUuid();

    CL getGroupChat();

    void setGroupChat(CL groupChat);

    int getStatus();

}
