package com.lanlaria.delegates;

import android.content.Context;

import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatLists;
import com.lanlaria.model.Event;
import com.lanlaria.model.EventsSeen;
import com.lanlaria.model.Ping;

import io.realm.Realm;

/**
 * Counts what the badges show: chats with unread messages, events with unread messages or not
 * yet seen, and pings still waiting for an answer. Each refresh recounts from the main-thread
 * Realm.
 */
public class BadgeCounter {

    private static final BadgeCounter instance = new BadgeCounter();

    private Context context;

    private BadgeCounter() {
    }

    public static BadgeCounter getInstance() {
        return instance;
    }

    public BadgeCounter init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public int refreshChats() {
        Realm db = RealmManager.getDb();
        int count = 0;
        if (db != null) {
            for (ChatLists chatList : db.where(ChatLists.class).equalTo("eventChat", false).findAll()) {
                if (chatList.getUnreadMessages() > 0)
                    count++;
            }
        }
        return count;
    }

    public int getUnreadChats() {
        return refreshChats();
    }

    public int refreshEvents() {
        Realm db = RealmManager.getDb();
        int count = 0;
        if (db != null) {
            for (Event event : db.where(Event.class).findAll()) {
                ChatLists groupChat = event.getGroupChat_2();
                boolean unread = groupChat != null && groupChat.getUnreadMessages() > 0;
                boolean unseen = db.where(EventsSeen.class).equalTo("eventId", event.getId()).count() == 0
                        && !event.isCreatedByMe();
                if (unread || unseen)
                    count++;
            }
        }
        return count;
    }

    public int refreshPings() {
        Realm db = RealmManager.getDb();
        int count = 0;
        if (db != null) {
            count = (int) db.where(Ping.class).equalTo("state", Constants.PingState.Wait.getValue()).count();
        }
        return count;
    }

    public int refreshTotal() {
        return refreshChats() + refreshEvents() + refreshPings();
    }
}
