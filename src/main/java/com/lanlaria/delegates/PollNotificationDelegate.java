package com.lanlaria.delegates;

import android.content.Context;

import com.lanlaria.base.collections.SafeList;
import com.lanlaria.callback.ContactCallbacks;
import com.lanlaria.model.Polls;

/**
 * Fans poll changes out to the registered ContactCallbacks: a poll created or changed, a vote by
 * one user, a poll removed.
 */
public class PollNotificationDelegate extends SafeList<ContactCallbacks> {

    public PollNotificationDelegate(Context context) {
        super(context);
    }

    public void refreshPoll(Polls poll) {
        runLocked(() -> toObservable().forEach(callback -> callback.onContactLoaded(poll)));
    }

    public void refreshPollVotes(String pollId, String uuid) {
        runLocked(() -> toObservable().forEach(callback -> callback.onStatusChanged(pollId, uuid)));
    }

    public void onContactGone(Polls poll) {
        runLocked(() -> toObservable().forEach(callback -> callback.onContactGone(poll)));
    }
}
