// The poll endpoints of the replacement server: members of an event create polls (text, date, place or
// photo answers), vote (one answer, or several in a multiple poll, replacing their earlier vote), and the
// poll's owner or an event admin makes it public or closes it. Event/get gives each event's polls. Polls, votes
// (writetonode) and changes are published on the event's node (Xmpp) as the app reads them.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Polls {

    static final class Answer {
        int id;
        String text;
        /** uuids of the voters. */
        final Set<String> voters = new LinkedHashSet<>();
    }

    static final class Poll {
        int id;
        Events.Event event;
        Accounts.Account owner;
        String question;
        String category;
        boolean multiple;
        boolean isPublic;
        boolean closed;
        Date createdAt;
        final List<Answer> answers = new ArrayList<>();
    }

    private final Events events;
    private final Map<Integer, Poll> polls = new LinkedHashMap<>();
    private int answerIds;

    Polls(Events events) {
        this.events = events;
        events.pollsOf = (event, me) -> {
            List<Object> list = new ArrayList<>();
            for (Poll poll : polls.values()) {
                if (poll.event == event) list.add(describe(poll));
            }
            return list;
        };
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("event/createpoll", events.authorized(this::create));
        endpoints.put("event/votepoll", events.authorized(this::vote));
        endpoints.put("event/editpoll", events.authorized(this::edit));
    }

    private Object create(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        Events.Event event = events.event(request.param("event"), me);
        events.activeMember(event, me);
        if (event.closed) throw new Events.Refused(1005, "the event is closed");
        String question = request.param("question");
        List<String> answers;
        try {
            answers = Json.readStrings(request.param("answers"));
        } catch (RuntimeException e) {
            throw new Events.Refused(1001, "answers must be a JSON array of strings");
        }
        if (question == null || question.trim().isEmpty() || answers.isEmpty()) {
            throw new Events.Refused(1001, "a question and answers are required");
        }
        Poll poll = new Poll();
        poll.id = polls.size() + 1;
        poll.event = event;
        poll.owner = me;
        poll.question = question.trim();
        poll.category = String.valueOf(request.param("category"));
        poll.multiple = "1".equals(request.param("multiple"));
        poll.isPublic = "1".equals(request.param("public"));
        poll.createdAt = new Date();
        for (String text : answers) {
            Answer answer = new Answer();
            answer.id = ++answerIds;
            answer.text = text;
            poll.answers.add(answer);
        }
        polls.put(poll.id, poll);
        if ("true".equals(request.param("writetonode"))) {
            StringBuilder options = new StringBuilder();
            for (Answer answer : poll.answers) {
                options.append(Xmpp.element("answer", Xmpp.NS_PUBSUB, null, "id", answer.id, "value", answer.text));
            }
            // The id the poll's message has on its creator's device (ChatHelper.createPollMessage)
            events.xmpp.publish(event, me, "event" + event.id + "poll" + poll.id, Xmpp.text("body", poll.question)
                    + Xmpp.element("poll", Xmpp.NS_PUBSUB, options.toString(), "id", poll.id, "question", poll.question,
                    "date", Events.sqlDate(poll.createdAt), "owner", me.uuid, "type", poll.category,
                    "multiple", poll.multiple ? "1" : "0", "ispublic", poll.isPublic ? "1" : "0"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("poll", describe(poll));
        return data;
    }

    /** answer: the chosen answer ids, comma-joined; they replace the voter's earlier choice. */
    private Object vote(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        Poll poll = poll(request.param("poll"), me);
        if (poll.closed) throw new Events.Refused(1005, "the poll is closed");
        List<Answer> chosen = new ArrayList<>();
        for (String id : String.valueOf(request.param("answer")).split(",")) {
            Answer answer = null;
            for (Answer a : poll.answers) {
                if (String.valueOf(a.id).equals(id.trim())) answer = a;
            }
            if (answer == null) throw new Events.Refused(1001, "no such answer " + id);
            if (!chosen.contains(answer)) chosen.add(answer);
        }
        if (!poll.multiple && chosen.size() > 1) throw new Events.Refused(1001, "one answer only");
        for (Answer answer : poll.answers) {
            answer.voters.remove(me.uuid);
        }
        StringBuilder votes = new StringBuilder();
        for (Answer answer : chosen) {
            answer.voters.add(me.uuid);
            votes.append(Xmpp.element("pollanswer", Xmpp.NS_PUBSUB, null, "id", answer.id));
        }
        if ("true".equals(request.param("writetonode"))) {
            events.xmpp.publish(poll.event, me, UUID.randomUUID().toString(),
                    Xmpp.element("pollanswers", Xmpp.NS_PUBSUB, votes.toString(), "idpoll", poll.id, "iduser", me.uuid));
        }
        return describe(poll);
    }

    private Object edit(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        Poll poll = poll(request.param("poll"), me);
        if (poll.owner != me && !poll.event.isAdmin(me)) throw new Events.Refused(1004, "only the owner or an admin edits the poll");
        if (request.param("ispublic") != null) poll.isPublic = "1".equals(request.param("ispublic"));
        if (request.param("isclosed") != null) poll.closed = "1".equals(request.param("isclosed"));
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("idevent", poll.event.id);
        change.put("id", poll.id);
        change.put("isclosed", poll.closed ? "1" : "0");
        change.put("ispublic", poll.isPublic ? "1" : "0");
        events.xmpp.publish(poll.event, me, UUID.randomUUID().toString(), Xmpp.settings("PollUpdate", change));
        return describe(poll);
    }

    /** A poll of an event the account is an active member of. */
    private Poll poll(String id, Accounts.Account me) throws Events.Refused {
        Poll poll = polls.get(Events.parseInt(id, -1));
        if (poll == null) throw new Events.Refused(1001, "no such poll");
        events.activeMember(poll.event, me);
        return poll;
    }

    /** The poll as event/get and createpoll give it; created_at in the app's API form (with its zone). */
    private Map<String, Object> describe(Poll poll) {
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
        api.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(poll.id));
        data.put("event", String.valueOf(poll.event.id));
        data.put("owner", poll.owner.uuid);
        data.put("question", poll.question);
        data.put("type", poll.category);
        data.put("multiple", poll.multiple ? "1" : "0");
        data.put("ispublic", poll.isPublic ? "1" : "0");
        data.put("isclosed", poll.closed ? "1" : "0");
        data.put("created_at", api.format(poll.createdAt));
        List<Object> answers = new ArrayList<>();
        for (Answer answer : poll.answers) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", String.valueOf(answer.id));
            a.put("answer", answer.text);
            a.put("users", new ArrayList<>(answer.voters));
            answers.add(a);
        }
        data.put("answers", answers);
        return data;
    }
}
