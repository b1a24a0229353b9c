/*
 * Callback contract covering hide, dismiss, refresh and clear hooks, GroupChat add, update and
 * block events, removal of a GroupChatUser2, coded message, error and warning reports, and members
 * loaded for a group JID.
 */
package com.lanlaria.callback;

import com.lanlaria.base.model.GroupChat;
import com.lanlaria.base.model.GroupChatUser2;

import java.util.List;

public interface SelectionListener {

    void onHide();
    void onDismiss();
    void onRefresh();

    void onClear();

    void onContactAdded(GroupChat contact);

    void onContactUpdated(GroupChat contact);

    void onContactBlocked(GroupChat contact);

    void onContactRemoved(GroupChatUser2 contact);

    void onMessage(int code, String message);

    void onError(int code, String message);

    void onWarning(int code, String message);

    void onMembersLoaded(String groupJid, final List<GroupChatUser2> chatUsers);

}
