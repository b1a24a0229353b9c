/*
 * A user profile with a string id and a settable chat list.
 */
package com.lanlaria.base.model;

//CL = ChatList
public interface IdentifiedUser<CL extends ChatList> extends UserInfo {

    String getIdString();

    CL getChatList();

    void setChatList(CL chatList);

}
