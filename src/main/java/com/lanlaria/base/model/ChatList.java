/*
 * Describes a chat conversation generically: its id, contact, members, messages, linked group
 * event and silent date; being Ranked, chats can be sorted by ranking.
 */
package com.lanlaria.base.model;

import com.lanlaria.base.ranking.Ranked;

import java.util.Date;
import java.util.List;

//C = Contact
//E = Event
public interface ChatList<
        M extends Message2,
        ML extends List<M>,
        GCU extends GroupChatUser2,
        LGCU extends List<GCU>,
        C extends IdentifiedUser,
        E extends GroupChat>
        extends Ranked {

    String getId();

    String getUsername();

    C getUser();

    Date getSilentDate();

    LGCU getUsers();

    ML getMessages();

    E getEvent();

    boolean isEventChat();

}
