/*
 * Shows usage statistics, each read from the local Realm database into one of ten bound TextViews.
 * They cover chat messages sent and received, media items by type, polls, and pings sent and
 * received. updateStatistics runs once when the view is created, so the numbers do not refresh
 * while the screen stays open. The position in data decides where each number appears, so the ids
 * in @BindViews and the indices in setText must stay in step.
 */
package com.lanlaria.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.common.Constants;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ChatMessages;
import com.lanlaria.model.MediaItems;
import com.lanlaria.model.Ping;
import com.lanlaria.model.Polls;

import io.realm.RealmResults;

import java.util.List;

public class UseSettingsFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * Holds the ten text views in the order dati1 to dati10, so index 0 is dati1.
     */
    @BindViews({R.id.dati1, R.id.dati2, R.id.dati3, R.id.dati4, R.id.dati5, R.id.dati6, R.id.dati7, R.id.dati8, R.id.dati9, R.id.dati10}) List<TextView> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_use, container, false);
        unbinder = ButterKnife.bind(this, view);

        updateStatistics();

        return view;
    }

    private void updateStatistics() {
        RealmResults<ChatMessages> messages = RealmManager.getDb()
                .where(ChatMessages.class)
                .findAll();

        // Counts messages whose sender equals the stored XMPP JID; every other message counts as
        // received.
        long audioCountPosteds = messages.where()
                .equalTo("sender", AppPreferences.getInstance().getXmppJid())
                .count();

        // Received is the total minus the sent count: 120 messages with 45 from this JID gives 45
        // sent and 75 received.
        long audioCountReceiveds = messages.size() - audioCountPosteds;

        data.get(0).setText(String.valueOf(audioCountPosteds));

        data.get(1).setText(String.valueOf(audioCountReceiveds));

        // MediaItems.type is matched against the enum ordinal written as a string, so reordering
        // Constants.MessageType would change which items each line counts.
        data.get(2).setText(String.valueOf(
                RealmManager.getDb()
                        .where(MediaItems.class)
                        .equalTo("type", String.valueOf(Constants.MessageType.Photo.ordinal()))
                        .count()));

        data.get(3).setText(String.valueOf(
                RealmManager.getDb()
                        .where(MediaItems.class)
                        .equalTo("type", String.valueOf(Constants.MessageType.Video.ordinal()))
                        .count()));

        data.get(4).setText(String.valueOf(
                RealmManager.getDb()
                        .where(MediaItems.class)
                        .equalTo("type", String.valueOf(Constants.MessageType.Audio.ordinal()))
                        .count()));

        data.get(5).setText(String.valueOf(
                RealmManager.getDb()
                        .where(MediaItems.class)
                        .equalTo("type", String.valueOf(Constants.MessageType.Location.ordinal()))
                        .count()));

        data.get(6).setText(String.valueOf(
                RealmManager.getDb()
                        .where(MediaItems.class)
                        .equalTo("type", String.valueOf(Constants.MessageType.Sticker.ordinal()))
                        .count()));

        data.get(7).setText(String.valueOf(RealmManager.getDb().where(Polls.class).count()));

        RealmResults<Ping> pings = RealmManager.getDb()
                .where(Ping.class)
                .findAll();

        // Unlike MediaItems.type, Ping.type is compared with the ordinal as a number rather than a
        // string.
        long pingCountPosteds = pings.where()
                .equalTo("type", Constants.PingType.Out.ordinal())
                .count();

        // Any ping whose type is not Out counts as received: 10 pings with 4 Out gives 4 sent and
        // 6 received.
        long pingCountReceiveds = pings.size() - pingCountPosteds;

        data.get(8).setText(String.valueOf(pingCountPosteds));

        data.get(9).setText(String.valueOf(pingCountReceiveds));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears data, so updateStatistics must not run after this point.
        unbinder.unbind();
    }
}
