/*
 * Callback contract for chat activity: message-level events carry a Message2 (updates also carry
 * the new body), while poll, event, member, user and topic data arrive as string maps, alongside
 * sync completion, unread counts and notifications.
 */
package com.lanlaria.callback;

import com.lanlaria.base.model.Message2;

import java.util.Map;

public interface ChatCallbacks {

    void onSyncComplete();

    void onUnreadCount(int count);

    void onMessageDeleted(Message2 message);

    void onMessageRemoved(Message2 message);

    void onMessageUpdated(Message2 message, String body);

    void onMessageRead(Message2 message);

    void onMessageSent(Message2 message);

    void onMessageAdded(Message2 message);

    void onPollReceived(Map<String, String> data);

    void onEventReceived(Map<String, String> data);

    void onMemberReceived(Map<String, String> data);

    void onUserReceived(Map<String, String> data);

    void onTopicReceived(Map<String, String> data);

    void onNotification(String fromJid, String userId, Map<String, String> params );
}
