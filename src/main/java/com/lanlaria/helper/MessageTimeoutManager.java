/*
 * Marks a sent message as failed if its timeout is not cancelled within 10 seconds.
 * scheduleTimeout starts a timer task keyed by message id, and cancelTimeout withdraws it. A task
 * that fires posts to the main looper, sets the stored message's status to Fail, and calls the
 * notifier's onSyncComplete.
 */
package com.lanlaria.helper;

import android.os.Handler;
import android.os.Looper;

import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.service.AppServices;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageTimeoutManager {
    private static MessageTimeoutManager instance;
    private Timer timer = new Timer();

    private Map<String, TimeoutTask> pendingTimeouts = new HashMap<>();

    private MessageTimeoutManager(){}

    public static MessageTimeoutManager getInstance(){
        if (instance == null){
            instance = new MessageTimeoutManager();
        }
        return instance;
    }

    private static void markMessageFailed(ChatMessages message){
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    // The message is re-read by messageID in the main-thread Realm instead of
                    // being edited through the passed object. If it was deleted in the meantime
                    // nothing changes, but onSyncComplete still fires.
                    RealmManager.getDb().executeTransaction(
                            realm -> {
                                ChatMessages pubFailedMsg = realm.where(ChatMessages.class)
                                        .equalTo("messageID", message.getMessageID())
                                        .findFirst();

                                if (pubFailedMsg != null) {
                                    pubFailedMsg.setMessageStatus(String.valueOf(Constants.MessageStatus.Fail.ordinal()));
                                }
                            }
                    );

                    AppServices.getInstance().getNotifier().onSyncComplete();
                });
    }

    public void scheduleTimeout(ChatMessages message){
        TimeoutTask timeoutTask = new TimeoutTask(message);
        timer.schedule(timeoutTask, 10000L);
        // Scheduling the same id twice replaces the map entry. cancelTimeout then stops only the
        // later task, and the earlier one still fires.
        pendingTimeouts.put(message.getMessageID(), timeoutTask);
    }

    public void cancelTimeout(ChatMessages message){
        TimeoutTask timeoutTask = pendingTimeouts.get(message.getMessageID());

        // An id that was never scheduled is ignored. purge drops cancelled tasks from the timer's
        // queue.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timer.purge();
            pendingTimeouts.remove(message.getMessageID());
        }
    }

    private class TimeoutTask extends TimerTask {
        ChatMessages message;

        TimeoutTask(ChatMessages message) {
            this.message = message;
        }

        @Override
        public void run() {
            markMessageFailed(message);
        }
    }
}
