/*
 * Describes a chat message generically: its text, sender, id, type string, author and chat list,
 * plus optional media, poll, links, mentions and the message it replies to. The type parameters
 * let each implementation supply its own concrete classes for every one of these parts.
 */
package com.lanlaria.base.model;

import java.util.List;

//GCU = GroupChatUser
//ML = list of mentions
public interface Message2<
        MI extends MediaItem,
        P extends Poll,
        CL extends ChatList,
        GCU extends GroupChatUser2,
        L extends Object,
        LL extends List<L>,
        M extends Mention,
        ML extends List<M>,
        CM extends Message2> {

    String getMessage();

    String getSender();

    CL getChatList();

    String getMessageID();

    MI getMedia();

    String getMessageType();

    GCU getAuthor();

    ML getMentions();

    P getPoll();

    CL getChatLists();

    LL getLinks();

    CM getReplyTo();

}
