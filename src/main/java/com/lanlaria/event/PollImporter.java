/*
 * Creates polls through a REST call and keeps poll, answer and vote records in the Realm database
 * in line with server and chat data. createPoll posts a form, and its PollResponseListener turns a
 * successful reply into a stored poll through createPollFromMap; parsePoll imports a whole poll
 * with its voters from JSON. applyPollAnswerUpdates and addPollAnswers replace one user's votes:
 * they delete that user's vote rows, add one row per chosen answer, then post a status message to
 * the event chat and ask the refresh service to reload votes. The import and vote methods open
 * their own write transactions, while deletePoll needs the caller to have opened one.
 */
package com.lanlaria.event;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanlaria.R;
import com.lanlaria.base.AppPreferences;
import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.callback.PollListener;
import com.lanlaria.callback.RestErrorListener;
import com.lanlaria.helper.ChatHelper;
import com.lanlaria.helper.DateHelper;
import com.lanlaria.helper.StringUtils;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Contacts;
import com.lanlaria.model.Event;
import com.lanlaria.model.GroupChatUser;
import com.lanlaria.model.PollAnswers;
import com.lanlaria.model.PollAnswersUsers;
import com.lanlaria.model.Polls;
import com.lanlaria.network.NetworkManager;
import com.lanlaria.service.AppServices;
import com.lanlaria.xmpp.extensions.AnswerExtension;
import com.lanlaria.xmpp.extensions.PollAnswerExtension;

import io.reactivex.Observable;
import io.realm.Realm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollImporter {

    /**
     * Booleans are sent as "1" or "0" and the answers as a JSON array string; idGroup also becomes
     * the event id of the poll stored when the reply arrives.
     */
    public static void createPoll(String idGroup, String question, List<String> answers, String type, boolean multiple, boolean publicPoll, PollListener listener, Activity context) {
        JSONArray jsonArray = new JSONArray(answers);

        Map<String, String> form = new HashMap<>();
        form.put("event", idGroup);
        form.put("question", question);
        form.put("answers", jsonArray.toString());
        form.put("category", type);
        form.put("multiple", multiple ? "1" : "0");
        form.put("public", publicPoll ? "1" : "0");
        form.put("writetonode", "true");

        // Nothing is returned here: the result reaches the listener later through
        // PollResponseListener, on success or error.
        NetworkManager.getInstance().request("https://api.chatapp.example/public/api/event/createpoll", Request.Method.POST, form, true, new PollResponseListener(listener, idGroup, context), context);

    }

    /**
     * Vote updates from chat carry only answer ids, so each answer is looked up by id. The removal
     * and every added vote commit in separate transactions, so they are not applied as one unit.
     */
    public static void applyPollAnswerUpdates(Polls poll, List<PollAnswerExtension> answers, String user, Realm db, Context context) {
        //cancello tutte le risposte dell'utente in questa votazione
        removeUserPollAnswers(poll.getId(), user, db);
        //aggiungo le nuove risposte
        for (PollAnswerExtension extension : answers) {
            PollAnswers pollAnswers = PollAnswers.getById(extension.getAnswerId(), db);
            addPollAnswerUser(poll, pollAnswers, user, db);
        }
        notifyPollVote(poll, user, db, context);
    }

    /**
     * When the poll's event is not stored locally, no status message is posted and only the vote
     * refresh runs.
     */
    private static void notifyPollVote(Polls poll, String user, Realm db, Context context) {
        //notifica di voto
        Event event = Event.getById(Integer.parseInt(poll.getEventId()), db);
        if (event == null) {
            AppServices.getInstance().getRefreshService().refreshPollVotes(poll.getId(), user);
            return;
        }
        //recupero l'utente
        GroupChatUser chatUser = event.getGroupChat_2().getUsers().where().equalTo("uuid", user).findFirst();
        // Name order: the contact's username, then the localized "you" for the current user, then
        // the member's own username, then "unknown"; a voter who is not a member gets an empty
        // name.
        String name;
        if (chatUser != null) {
            if (chatUser.getContact() != null)
                name = chatUser.getContact().getUsername();
            else if (user.equals(AppPreferences.getInstance().getUserUuid()))   //siamo noi
                name = context.getString(R.string.you);
            else if (!chatUser.getUsername().isEmpty())
                name = chatUser.getUsername();
            else
                name = context.getString(R.string.unknown);
        } else
            name = "";
        // The status message goes to the event's group chat, with a sender built from the voter id
        // and a fixed conference domain and a text from poll_answer_from filled with the name.
        ChatHelper.createStatusMessage(user + "@conference.node0.chatapp.example", context.getString(R.string.poll_answer_from, name), event.getGroupChat_2(), db);
        AppServices.getInstance().getRefreshService().refreshPollVotes(poll.getId(), user);

    }

    /**
     * Deletes every vote row of this user in this poll, across all answers, in one transaction;
     * "poll.id" follows each row's poll link.
     */
    private static void removeUserPollAnswers(String idPoll, String user, Realm db) {
        db.beginTransaction();
        db.where(PollAnswersUsers.class)
                .equalTo("idUser", user)
                .equalTo("poll.id", idPoll)
                .findAll()
                .deleteAllFromRealm();
        db.commitTransaction();
    }

    /**
     * Same flow as applyPollAnswerUpdates, but it takes answer objects.
     */
    public static void addPollAnswers(Polls poll, List<PollAnswers> answers, String user, Realm db, Context context) {
        //cancello tutte le risposte dell'utente in questa votazione
        removeUserPollAnswers(poll.getId(), user, db);
        //aggiungo le nuove risposte
        for (PollAnswers pollAnswers : answers) {
            // Unmanaged copies are swapped for the stored answer with the same id, so the new vote
            // row is linked to and added to the stored answer's list rather than a detached copy.
            if (!pollAnswers.isManaged())
                pollAnswers = db.where(PollAnswers.class).equalTo("id", pollAnswers.getId()).findFirst();
            addPollAnswerUser(poll, pollAnswers, user, db);
        }
        notifyPollVote(poll, user, db, context);
    }

    /**
     * Each call writes one vote row under a random UUID key, linking voter id, poll, contact
     * (which may be null), member record when the event and membership exist, and answer, then
     * appends the row to the answer's vote list.
     */
    private static void addPollAnswerUser(Polls poll, PollAnswers pollAnswers, String idUser, Realm db) {
        db.beginTransaction();
        PollAnswersUsers answersUsers = db.createObject(PollAnswersUsers.class, UUID.randomUUID().toString());
        answersUsers.setIdUser(idUser);
        answersUsers.setPoll(poll);
        Contacts contact = Contacts.getByUuid(idUser, db);
        answersUsers.setUser(contact);

        Event event = Event.getById(Integer.parseInt(poll.getEventId()), db);
        if (event != null) {
            //recupero l'utente partecipante
            GroupChatUser chatUser = event.getGroupChat_2().getUsers().where().equalTo("uuid", idUser).findFirst();
            if (chatUser != null) {
                answersUsers.setEventUser(chatUser);
            }
        }
        answersUsers.setAnswer(pollAnswers);
        pollAnswers.getAnswersUsers().add(answersUsers);
        //imposto il flag per l'utente
        if (idUser.equals(AppPreferences.getInstance().getUserUuid())) {
            poll.setAnswer(true);
        }
        db.commitTransaction();
    }


    /**
     * Creates the poll when its id is new; otherwise keeps the record and rebuilds all answers and
     * votes from the JSON. Everything happens in one transaction, and the finally block cancels it
     * if any exception interrupts before commit, so a partial import is rolled back and the
     * exception still propagates. event must be non-null.
     */
    static Polls parsePoll(JSONObject poll, Event event, Realm db, Context context) throws JSONException {
        Polls dbPoll; //votazione facente parte di questo evento
        db.beginTransaction();
        try {

        String pollId = StringUtils.nullToEmpty(poll.getString("id"));
        dbPoll = Polls.getById(pollId, db);
        //creo la votazione se non esiste
        if (dbPoll == null)
            dbPoll = db.createObject(Polls.class, pollId);
        else {
            //cancello le possibili risposte
            db.where(PollAnswersUsers.class).equalTo("poll.id", pollId).findAll().deleteAllFromRealm();
            // Vote rows are removed by poll id first, then the answer objects in the poll's list.
            dbPoll.getAnswers().deleteAllFromRealm();
        }

        dbPoll.setQuestion(StringUtils.nullToEmpty(poll.getString("question")));

        //data
        try {
            // An empty or unparseable date falls back to the current time; a missing key throws
            // JSONException instead, which the outer finally rolls back.
            String dateCreate = poll.getString("created_at");
            if (dateCreate != null && !dateCreate.isEmpty())
                dbPoll.setDate(DateHelper.parseApiDateTime(dateCreate));
            else
                dbPoll.setDate(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            dbPoll.setDate(new Date());
        }

        dbPoll.setType(poll.getString("type"));
        dbPoll.setEventId(String.valueOf(event.getId()));
        // get returns the raw JSON value, so only the string "1" sets the flag; a numeric 1
        // compares unequal and gives false.
        dbPoll.setMultiple("1".equals(poll.get("multiple")));
        dbPoll.setClosed("1".equals(poll.get("isclosed")));

        //risposte possibili
        JSONArray pollAnswers = poll.getJSONArray("answers");
        for (int i = 0; i < pollAnswers.length(); i++) {
            JSONObject answerData = pollAnswers.optJSONObject(i);

            PollAnswers answer = db.createObject(PollAnswers.class, answerData.getString("id"));
            answer.setAnswer(StringUtils.nullToEmpty(answerData.getString("answer")));
            answer.setPolls(dbPoll);
            // Colours are drawn at random on each import, so re-importing a poll gives its answers
            // new colours.
            answer.setColor(AppResources.getRandomColor(context));
            dbPoll.getAnswers().add(answer);

            //utenti che hanno votato
            JSONArray pollUsers = answerData.getJSONArray("users");
            for (int u = 0; u < pollUsers.length(); u++) {
                String pollUserUid = StringUtils.nullToEmpty(pollUsers.getString(u));
                //flag per l'utente
                if (pollUserUid.equals(AppPreferences.getInstance().getUserUuid()))
                    dbPoll.setAnswer(true);

                //aggiungo l'utente
                PollAnswersUsers answersUsers = db.createObject(PollAnswersUsers.class, UUID.randomUUID().toString());
                answersUsers.setAnswer(answer);
                answersUsers.setIdUser(pollUserUid);
                answersUsers.setPoll(dbPoll);
                // Voters who are not members of the event chat get a null member link.
                answersUsers.setEventUser(event.getGroupChat_2().getUsers().where().equalTo("uuid", pollUserUid).findFirst());
                Contacts contact = Contacts.getByUuid(pollUserUid, db);
                answersUsers.setUser(contact);
                answer.getAnswersUsers().add(answersUsers);
            }
        }

        db.commitTransaction();
        } finally {
            // After a successful commit no transaction is open and this does nothing; it only
            // undoes an import cut short by an exception.
            if (db.isInTransaction())
                db.cancelTransaction();
        }

        // The refresh service gets a detached copy, while the caller gets the managed object tied
        // to this Realm.
        AppServices.getInstance().getRefreshService().refreshPoll(db.copyFromRealm(dbPoll));
        return dbPoll;
    }

    /**
     * Builds a poll from string fields, such as an XMPP payload or a REST response. It creates,
     * never updates: a poll already stored under this id is returned as it is.
     */
    public static Polls createPollFromMap(Map<String, String> data, List<AnswerExtension> answers, String idEvent, Realm db, Context context) {
        Polls stored = Polls.getById(data.get("id"), db);
        if (stored != null)
            return stored;
        db.beginTransaction();
        Polls dbPoll = db.createObject(Polls.class, data.get("id"));
        dbPoll.setQuestion(data.get("question"));
        try {
            // This date uses the SQL date-time format, where parsePoll uses the API format; empty,
            // missing or unparseable values become the current time.
            String dateCreate = data.get("date");
            if (dateCreate != null && !dateCreate.isEmpty())
                dbPoll.setDate(DateHelper.parseSqlDateTime(dateCreate));
            else
                dbPoll.setDate(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            dbPoll.setDate(new Date());
        }

        String idUser = data.get("owner");

        dbPoll.setOwnerId(idUser);
        // The owner is found with Contacts.getById, while voters are found with getByUuid; a miss
        // leaves the poll's user null.
        Contacts contact = Contacts.getById(idUser, db);
        dbPoll.setUser(contact);

        dbPoll.setType(data.get("type"));
        dbPoll.setEventId(idEvent);
        dbPoll.setMultiple("1".equals(data.get("multiple")));
        // Only the string "1" sets the multiple and public flags; anything else, including null,
        // gives false.
        dbPoll.setPublic("1".equals(data.get("ispublic")));

        // Each answer's attributes supply "id" and "value"; no vote rows are created, so a new
        // poll starts with no votes.
        for (AnswerExtension answer : answers) {
            Map<String, String> pollAnswers = answer.getAttributes();
            PollAnswers pollAnswer = db.createObject(PollAnswers.class, pollAnswers.get("id"));
            pollAnswer.setAnswer(pollAnswers.get("value"));
            pollAnswer.setPolls(dbPoll);
            pollAnswer.setColor(AppResources.getRandomColor(context));
            dbPoll.getAnswers().add(pollAnswer);
        }

        db.commitTransaction();
        AppServices.getInstance().getRefreshService().refreshPoll(db.copyFromRealm(dbPoll));
        return dbPoll;

    }

    public static void deletePoll(Polls poll) {
        // Vote rows go first because once the answers are deleted their vote lists can no longer
        // be reached. No transaction is opened here, so the caller must already be inside one.
        Observable.fromIterable(poll.getAnswers())
                .map(pollAnswers -> pollAnswers.getAnswersUsers())
                .forEach(pollAnswersUsers -> pollAnswersUsers.deleteAllFromRealm());
        poll.getAnswers().deleteAllFromRealm();
        poll.deleteFromRealm();
    }

    /**
     * Adapts the REST reply to PollListener, keeping the event id and context needed to store the
     * new poll locally.
     */
    private static class PollResponseListener extends RestErrorListener<JSONObject> {
        private PollListener listener;
        private String eventId;
        private Context context;

        PollResponseListener(PollListener listener, String eventId, Context context) {
            this.listener = listener;
            this.eventId = eventId;
            this.context = context;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base class handles the error first, then the listener gets a failure with no
            // poll.
            super.onErrorResponse(error);
            listener.onPollResult(false, null);
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // On success the reply's poll fields are copied into the string map that
                // createPollFromMap expects; the owner is the current user, who created the poll.
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject pollData = data.getJSONObject("poll");
                    Map<String, String> pollMap = new HashMap<>();
                    pollMap.put("id", pollData.getString("id"));
                    pollMap.put("question", pollData.getString("question"));
                    pollMap.put("owner", AppPreferences.getInstance().getUserUuid());
                    pollMap.put("type", pollData.getString("type"));
                    pollMap.put("multiple", pollData.getString("multiple"));
                    pollMap.put("ispublic", pollData.getString("ispublic"));

                    //risposte
                    List<AnswerExtension> answers = new ArrayList<>();
                    JSONArray answersArray = pollData.getJSONArray("answers");
                    for (int i = 0; i < answersArray.length(); i++) {
                        Map<String, String> answerMap = new HashMap<>();
                        answerMap.put("id", answersArray.getJSONObject(i).getString("id"));
                        // The server's "answer" field is stored under "value", the key
                        // createPollFromMap reads.
                        answerMap.put("value", answersArray.getJSONObject(i).getString("answer"));
                        answers.add(new AnswerExtension(answerMap));
                    }

                    // The poll is stored through the RealmManager database, and the listener then
                    // gets the managed poll.
                    Polls poll = createPollFromMap(pollMap, answers, eventId, RealmManager.getDb(), context);
                    listener.onPollResult(true, poll);
                } else
                    listener.onPollResult(false, null);

            } catch (JSONException e) {
                // Any missing or malformed field in the reply reports failure the same way as
                // success being false.
                listener.onPollResult(false, null);
                e.printStackTrace();
            }
        }
    }
}
