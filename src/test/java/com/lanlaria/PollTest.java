/*
 * Drives one long end-to-end scenario through the app's real screens, with a second user's device
 * that is a raw XMPP connection plus direct server posts. Bob's phone records every message stanza
 * it receives, and each step waits on either that record or the app's local Realm database to show
 * that the change crossed over. Steps depend on earlier ones: the event id from creation feeds
 * every screen, and the first poll's id feeds the votes, the results and the close. The last part
 * installs an RxJava error hook and pumps the main looper to check that open chat screens survive
 * the event's date update.
 */
package com.lanlaria;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaria.activities.chat.ChatActivity;
import com.lanlaria.activities.polls.PollActivity;
import com.lanlaria.activities.polls.PollAnswersActivity;
import com.lanlaria.activities.polls.PollCreateActivity;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.database.RealmManager;
import com.lanlaria.event.EventController;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.PollAnswersUsers;
import com.lanlaria.model.Polls;

import io.reactivex.plugins.RxJavaPlugins;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import host.DeviceContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: in an event, this app's user creates a text poll, a second user's device votes on it, the app's
 * user votes and sees both votes, and, as the event's admin, closes the poll; each step reaches the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContext.class)
public class PollTest {

    @Test
    public void aPollIsCreatedVotedAndClosed() throws Exception {
        Devices.start();

        // the other member: a device that hears the event's node over XMPP
        JSONObject bob = Devices.register("3335510011");
        String bobUuid = bob.getString("uuid");
        XMPPTCPConnection bobPhone = Devices.login(bob);
        // Smack's async listener adds from its own thread while the test thread streams over the
        // list, so a copy-on-write list avoids concurrent-modification failures.
        List<String> bobReceived = new CopyOnWriteArrayList<>();
        bobPhone.addAsyncStanzaListener(stanza -> bobReceived.add(stanza.toXML().toString()), StanzaTypeFilter.MESSAGE);

        // this app's user creates an event with Bob
        Devices.registerApp("3335510012");
        Contacts contact = new Contacts();
        contact.setId(bob.getString("id"));
        contact.setIdString(bob.getString("id"));
        contact.setUuid(bobUuid);
        contact.setUsername("Bob");
        contact.setIsUsingApp(true);
        // Stores Bob as an app-using contact in the local Realm database, inserting or replacing
        // by key, so the event below can be created with him as a member.
        RealmManager.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(contact));
        Devices.goOnline();
        Location here = new Location("gps");
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        here.setTime(System.currentTimeMillis());
        AppPreferences.getInstance().setLocation(here);
        // The callback may run on another thread; AtomicInteger makes the id it sets visible to
        // the waiting test thread.
        AtomicInteger eventId = new AtomicInteger();
        HashMap<String, String> details = new HashMap<>();
        details.put("subject", "Cena");
        details.put("owner_id", AppPreferences.getInstance().getUserUuid());
        details.put("status", "1");
        details.put("date_start", "");
        details.put("date_end", "");
        EventController.getInstance(RuntimeEnvironment.getApplication()).queueCreateEventForContacts(
                new ArrayList<>(Collections.singletonList(contact)), 0, details, new EventController.EventResultCallback() {
                    @Override
                    public void onComplete(boolean ok) {
                    }

                    @Override
                    public void onCompleteEvent(boolean ok, Event event) {
                        // The id is set only on success, so a failed creation leaves it at 0 and
                        // the wait below never passes.
                        if (ok) eventId.set(event.getId());
                    }
                });
        // Blocks until the callback has stored a positive event id; every later screen is opened
        // with that id.
        Devices.waitFor(() -> eventId.get() > 0);

        // a text poll, through the poll form: the question, two answers, send
        PollCreateActivity create = Robolectric.buildActivity(PollCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollCreateActivity.class)
                        .putExtra("EVENT_ID", eventId.get()).putExtra("startindex", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) create.findViewById(R.id.editQuestion)).setText("Dove?");
        RecyclerView answers = create.findViewById(R.id.questionList);
        for (String answer : new String[]{"Pizzeria", "Trattoria"}) {
            // Each pass reads the list's current last row, types into it and long-clicks it;
            // idling the looper lets the list lay out again so the next pass finds the newly added
            // last row.
            View addRow = answers.getChildAt(answers.getChildCount() - 1);
            ((EditText) addRow.findViewById(R.id.txt_question)).setText(answer);
            addRow.performLongClick();
            ShadowLooper.idleMainLooper();
        }
        shadowOf(create).clickMenuItem(R.id.action_send);
        // The send finishes the form activity, so its finishing is the signal that the poll was
        // submitted.
        Devices.waitFor(() -> create.isFinishing());
        Polls poll = RealmManager.getDb().where(Polls.class).equalTo("question", "Dove?").findFirst();
        // Both typed answers, Pizzeria and Trattoria, must have been saved with the poll.
        assertEquals(2, poll.getAnswers().size());
        // Needs a stanza holding both a poll element and the second answer's text, so a poll
        // message that lacks its answers does not count.
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("<poll ") && m.contains("Trattoria")));

        // Bob votes from his device; the app's user sees his vote
        PollAnswers pizzeria = poll.getAnswers().where().equalTo("answer", "Pizzeria").findFirst();
        // Bob's vote goes straight to the server with the poll and answer ids; the wait then looks
        // in the app's database for a vote row with Bob's uuid on that answer, proving it came
        // back to this side.
        Devices.post(bob, "event/votepoll", "poll=" + poll.getId() + "&answer=" + pizzeria.getId() + "&writetonode=true");
        Devices.waitFor(() -> RealmManager.getDb().where(PollAnswersUsers.class).equalTo("idUser", bobUuid)
                .equalTo("answer.id", pizzeria.getId()).findFirst() != null);

        // the app's user votes the other answer; Bob's device hears it
        PollActivity vote = Robolectric.buildActivity(PollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollActivity.class).putExtra("POLL_ID", poll.getId())).setup().get();
        RecyclerView rows = vote.findViewById(R.id.poll_answers);
        // Only rows that are laid out are children; each is checked and the one showing Trattoria
        // is tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Trattoria".equals(((TextView) row.findViewById(R.id.poll_answer)).getText().toString())) row.performClick();
        }
        shadowOf(vote).clickMenuItem(R.id.action_send);
        String me = AppPreferences.getInstance().getUserUuid();
        // Bob's device must receive a poll-answers stanza that carries this app user's uuid.
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("<pollanswers") && m.contains(me)));
        // Two vote rows for this poll are expected: Bob's on Pizzeria and the app user's on
        // Trattoria.
        Devices.waitFor(() -> RealmManager.getDb().where(PollAnswersUsers.class).equalTo("poll.id", poll.getId()).count() == 2);

        // the results: who voted an answer
        PollActivity results = Robolectric.buildActivity(PollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollActivity.class).putExtra("POLL_ID", poll.getId())).setup().get();
        RecyclerView votes = results.findViewById(R.id.poll_answers);
        for (int i = 0; i < votes.getChildCount(); i++) {
            // The results rows expose the answer under a different view id than the voting rows;
            // tapping the Pizzeria row starts the voters screen.
            if (((TextView) votes.getChildAt(i).findViewById(R.id.text_answer)).getText().toString().equals("Pizzeria")) {
                votes.getChildAt(i).performClick();
            }
        }
        // The intent the results screen just started is taken and used to build that screen, so it
        // opens with the extras the app itself put there.
        PollAnswersActivity voters = Robolectric.buildActivity(PollAnswersActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        RecyclerView voterList = voters.findViewById(R.id.userlistview);
        assertEquals(1, voterList.getAdapter().getItemCount());
        // Exactly one voter, shown with the username stored for Bob's contact.
        assertEquals("Bob", ((TextView) voterList.getChildAt(0).findViewById(R.id.contactName)).getText().toString());

        // the admin closes the poll from its results; Bob's device hears it
        results.findViewById(R.id.btn_close_poll).performClick();
        ShadowLooper.idleMainLooper();
        // The close button opens a confirmation; its positive button is what performs the close.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The (?s) flag lets . cross newlines, so the pattern finds an isclosed element with
        // value='1' anywhere in a multi-line stanza.
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("PollUpdate") && m.matches("(?s).*<isclosed [^>]*value='1'.*")));
        // The local copy of the poll must also end up flagged closed.
        Devices.waitFor(() -> RealmManager.getDb().where(Polls.class).equalTo("id", poll.getId()).findFirst().isClosed());

        // Bob asks the members too, then closes his poll: the event's open chat drops it from the badge of polls to answer
        String asked = Devices.post(bob, "event/createpoll", "event=" + eventId.get() + "&question=Chi&category=0&answers="
                + URLEncoder.encode("[\"Io\",\"Tu\"]", "UTF-8") + "&writetonode=true");
        // The new poll's id is read from data.poll.id in the server's reply.
        String bobPoll = new JSONObject(asked).getJSONObject("data").getJSONObject("poll").getString("id");
        Devices.waitFor(() -> RealmManager.getDb().where(Polls.class).equalTo("id", bobPoll).findFirst() != null);
        ChatActivity eventChat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EVENT_ID", eventId.get())).setup().get();
        TextView toAnswer = eventChat.findViewById(R.id.newPollsBadge);
        // With the first poll closed and answered by the app's user, Bob's new, unanswered poll is
        // expected to be the single count on the badge.
        assertEquals("1", toAnswer.getText().toString());
        Devices.post(bob, "event/editpoll", "poll=" + bobPoll + "&isclosed=1");
        // The badge is read again on each check, so passing means the open chat screen hid it
        // after the close arrived, without being reopened.
        Devices.waitFor(() -> toAnswer.getVisibility() == View.GONE);

        // a chat with Bob is open meanwhile: it hears of the event's new date and goes on
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver go into this list instead of being thrown, so a background
        // failure while the screens update is caught by the final assertion.
        RxJavaPlugins.setErrorHandler(crashes::add);
        ChatActivity bobChat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("CONTACT", bobUuid)).setup().get();

        // a date poll: the admin votes a day and makes it the event's whole-day date; Bob's device hears the new date
        PollCreateActivity dates = Robolectric.buildActivity(PollCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollCreateActivity.class)
                        .putExtra("EVENT_ID", eventId.get()).putExtra("startindex", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) dates.findViewById(R.id.editQuestion)).setText("Quando?");
        // Only the question is typed; the vote below taps the first row and reads answers.get(0),
        // so it relies on the date form supplying its own answers.
        shadowOf(dates).clickMenuItem(R.id.action_send);
        Devices.waitFor(dates::isFinishing);
        Polls datePoll = RealmManager.getDb().where(Polls.class).equalTo("question", "Quando?").findFirst();
        PollActivity dateVote = Robolectric.buildActivity(PollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollActivity.class).putExtra("POLL_ID", datePoll.getId())).setup().get();
        ((RecyclerView) dateVote.findViewById(R.id.poll_answers)).getChildAt(0).performClick();
        shadowOf(dateVote).clickMenuItem(R.id.action_send);
        // Waits until the date poll reads as answered after the admin's vote was sent.
        Devices.waitFor(datePoll::isAnswer);
        PollActivity dateResults = Robolectric.buildActivity(PollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PollActivity.class).putExtra("POLL_ID", datePoll.getId())).setup().get();
        ((RecyclerView) dateResults.findViewById(R.id.poll_answers)).getChildAt(0).findViewById(R.id.btn_thisdate).performClick();
        ShadowLooper.idleMainLooper();
        ListView dateMenu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second entry (position 1) is clicked; the assertion below checks that it gave the
        // event a date.
        dateMenu.performItemClick(dateMenu.getAdapter().getView(1, null, dateMenu), 1, 1);
        // Bob's device must get an event update carrying the text of the first answer, the date
        // that was chosen.
        Devices.waitFor(() -> bobReceived.stream().anyMatch(m -> m.contains("EventUpdate")
                && m.contains(datePoll.getAnswers().get(0).getAnswer())));
        assertTrue(RealmManager.getDb().where(Event.class).equalTo("id", eventId.get()).findFirst().isHasDate());
        // Up to 50 rounds of 100 ms, about five seconds, pumping the main looper after each sleep;
        // it stops early as soon as an error has been recorded.
        for (int i = 0; i < 50 && crashes.isEmpty(); i++) { // the open screens hear of it through the background thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Collections.emptyList(), crashes);
        // The chat with Bob must still be open after the date change reached it.
        assertFalse(bobChat.isFinishing());
        bobPhone.disconnect();
    }
}
