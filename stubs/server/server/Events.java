// The event endpoints of the replacement server: create (inviting chosen contacts and contacts near the
// creator), get, update, invite, each member's status, admin actions (admin, ban, unban), the share link,
// and the public search by keyword or near a point. Each needs a valid API token. Polls and live photos
// (Polls, LivePhotos) belong to an event and run under the same lock. After each change its XMPP side (Xmpp):
// the event's pubsub node and its members' affiliations, the invitations, and what changed published on the node
// when the app asks for it (writetonode, writetoqueue).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Events {

    /** Constants.EventUserStatus of the app, by ordinal. */
    static final int INVITED = 0, ACCEPTED = 1, DECLINED = 3;

    /** The fields the app sends on create and update and reads back, stored as sent. */
    private static final String[] FIELDS = {"subject", "url_picture", "date_start", "date_end", "location", "location_lat",
            "location_lon", "location_address", "description", "isPublic", "allcanwrite"};
    /** The names the app's own event maps give those fields (EventController.createEventFromMap, applyEventChanges). */
    private static final String[] APP_NAMES = {"subject", "url_picture", "date_start", "date_end", "location", "latitude",
            "longitude", "address", "description", "isPublic", "allcanwrite"};
    /** Constants.EventUserAction of the app for each EventUserStatus, as the nodePresence state. */
    private static final String[] ACTIONS = {null, "Join", "Maybe", "Leave"};

    static final class Member {
        Accounts.Account account;
        int status;
        boolean admin;
        boolean banned;
    }

    static final class Event {
        int id;
        Accounts.Account owner;
        final Map<String, String> fields = new LinkedHashMap<>();
        /** Where it was created (the creator's position), for the search near a point when it has no place. */
        double[] origin;
        boolean closed;
        String directlink;
        Date updatedAt;
        /** By account id. */
        final Map<String, Member> members = new LinkedHashMap<>();

        boolean isPublic() {
            return "1".equals(fields.get("isPublic"));
        }

        Member member(Accounts.Account account) {
            return members.get(account.id);
        }

        boolean isAdmin(Accounts.Account account) {
            Member member = member(account);
            return member != null && member.admin && !member.banned;
        }
    }

    interface Handler {
        Object handle(Accounts.Account me, ReplacementServer.Request request) throws Exception;
    }

    /** A refusal: the reply is success false with its error code. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Accounts accounts;
    final Users users;
    private final Pings pings;
    final Xmpp xmpp;
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    /** Set by Polls: the polls of an event as event/get gives them. */
    java.util.function.BiFunction<Event, Accounts.Account, List<Object>> pollsOf = (event, me) -> new ArrayList<>();

    Events(Accounts accounts, Users users, Pings pings, Xmpp xmpp) {
        this.accounts = accounts;
        this.users = users;
        this.pings = pings;
        this.xmpp = xmpp;
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("event/create", authorized(this::create));
        endpoints.put("event/get", authorized(this::get));
        endpoints.put("event/update", authorized(this::update));
        endpoints.put("event/invite", authorized(this::invite));
        endpoints.put("event/updatestatus", authorized(this::updateStatus));
        endpoints.put("event/action", authorized(this::action));
        endpoints.put("event/invalidatelink", authorized(this::invalidateLink));
        endpoints.put("event/searchpublic", authorized(this::searchPublic));
        endpoints.put("ping/getpublic", authorized(this::nearbyPublic));
    }

    /** Runs the handler for the token's account under the events' lock; its result is the reply's data. */
    ReplacementServer.Endpoint authorized(Handler handler) {
        return request -> {
            Accounts.Account me = accounts.authorized(request);
            if (me == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
            try {
                synchronized (this) {
                    return ReplacementServer.Reply.ok(ReplacementServer.success(handler.handle(me, request)));
                }
            } catch (Refused e) {
                return ReplacementServer.Reply.ok(ReplacementServer.failure(e.code, e.getMessage()));
            }
        };
    }

    /** The event named by the field, if the account may see it (a member, or any user for a public event). */
    Event event(String id, Accounts.Account me) throws Refused {
        return event(id, me, null);
    }

    /** Also a private event whose share link the user has. */
    private Event event(String id, Accounts.Account me, String directlink) throws Refused {
        Event event;
        try {
            event = events.get(Integer.parseInt(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            event = null;
        }
        if (event == null || (event.member(me) == null && !event.isPublic() && !event.directlink.equals(directlink))) throw new Refused(1001, "no such event");
        return event;
    }

    /** A member who is not banned. */
    Member activeMember(Event event, Accounts.Account me) throws Refused {
        Member member = event.member(me);
        if (member == null) throw new Refused(1003, "not a member of the event");
        if (member.banned) throw new Refused(1002, "banned from the event");
        return member;
    }

    private Object create(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        String subject = request.param("subject");
        if (subject == null || subject.trim().isEmpty()) throw new Refused(1001, "subject is required");
        Event event = new Event();
        event.id = events.size() + 1;
        event.owner = me;
        event.directlink = link();
        setFields(event, request);
        event.fields.putIfAbsent("isPublic", "0");
        event.fields.putIfAbsent("allcanwrite", "0");
        double[] here = point(request.param("latitude"), request.param("longitude"));
        if (here != null) {
            event.origin = here;
            pings.setPosition(me.uuid, here[0], here[1]);
        }
        Member owner = add(event, me, parseStatus(request.param("status"), ACCEPTED));
        owner.admin = true;
        Map<Accounts.Account, String> invitations = new LinkedHashMap<>();
        for (Accounts.Account contact : contacts(request.param("contacts"), me)) {
            invitations.put(contact, invitation(event, add(event, contact, INVITED), 0, null));
        }
        // Contacts using the app whose last known position is within the range of the creator are invited too
        int range = parseInt(request.param("nearbyrange"), 0);
        if (range > 0 && here != null) {
            for (Accounts.Account contact : contacts(request.param("nearby"), me)) {
                double[] there = pings.position(contact.uuid);
                if (there != null && Pings.distance(here[0], here[1], there[0], there[1]) <= range) {
                    invitations.putIfAbsent(contact, invitation(event, add(event, contact, INVITED), range, here));
                }
            }
        }
        events.put(event.id, event);
        if ("true".equals(request.param("createXmppNode"))) xmpp.createNode(event);
        xmpp.send(me, invitations);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event_id", String.valueOf(event.id));
        data.put("users_finded", event.members.size());
        data.put("directlink", event.directlink);
        return data;
    }

    private Object get(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("event"), me, request.param("directlink"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", describe(event));
        data.put("users", members(event));
        Map<String, Object> polls = new LinkedHashMap<>();
        polls.put("data", pollsOf.apply(event, me));
        data.put("polls", polls);
        return data;
    }

    /** Admins change the event's fields; the owner stays. */
    private Object update(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("event"), me);
        if (!event.isAdmin(me)) throw new Refused(1004, "only an admin changes the event");
        if (event.closed) throw new Refused(1005, "the event is closed");
        setFields(event, request);
        if ("true".equals(request.param("writetonode"))) {
            xmpp.publish(event, me, UUID.randomUUID().toString(), Xmpp.settings("EventUpdate", appFields(event)));
        }
        return describe(event);
    }

    /** Members invite contacts (account ids) who have not blocked them; the ones found come back by uuid. */
    private Object invite(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("event"), me);
        activeMember(event, me);
        if (event.closed) throw new Refused(1005, "the event is closed");
        List<String> found = new ArrayList<>();
        Map<Accounts.Account, String> invitations = new LinkedHashMap<>();
        StringBuilder invited = new StringBuilder();
        for (Accounts.Account contact : contacts(request.param("contacts"), me)) {
            if (event.member(contact) == null) {
                Member member = add(event, contact, INVITED);
                xmpp.affiliate(event, member);
                invitations.put(contact, invitation(event, member, 0, null));
                invited.append(xmpp.groupChatUser(member));
            }
            found.add(contact.uuid);
        }
        xmpp.send(me, invitations);
        if ("true".equals(request.param("writetonode")) && invited.length() > 0) {
            xmpp.publish(event, me, UUID.randomUUID().toString(),
                    Xmpp.element("nodeInvitedUsers", Xmpp.NS_PUBSUB, invited.toString(), "event", event.id));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("users_finded", found.size());
        data.put("users_finded_to_ping_uuid", String.join(",", found));
        return data;
    }

    /**
     * A member's answer (Constants.EventUserStatus ordinal). Others join a public event, or a private one
     * through its share link. An admin's closeevent=1 closes the event; leaving drops admin otherwise.
     */
    private Object updateStatus(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("event"), me, request.param("directlink"));
        int status = parseStatus(request.param("status"), -1);
        if (status < 0) throw new Refused(1001, "unknown status");
        if (event.closed) throw new Refused(1005, "the event is closed");
        Member member = event.member(me);
        if (member == null) {
            if (status == DECLINED) throw new Refused(1003, "not a member of the event");
            if (event.owner != me && users.blocks(event.owner, me)) throw new Refused(1003, "not invited to the event");
            member = add(event, me, status);
            xmpp.affiliate(event, member);
        }
        if (member.banned) throw new Refused(1002, "banned from the event");
        boolean close = "1".equals(request.param("closeevent"));
        if (close && member.admin) {
            event.closed = true;
            event.updatedAt = new Date();
        } else if (status == DECLINED) {
            member.admin = false;
        }
        member.status = status;
        if ("true".equals(request.param("writetoqueue")) && ACTIONS.length > status && ACTIONS[status] != null) {
            Map<String, Object> user = users.describe(me);
            xmpp.publish(event, me, UUID.randomUUID().toString(), Xmpp.element("nodePresence", Xmpp.NS_PUBSUB, null,
                    "id", me.id, "uuid", me.uuid, "url", user.get("profile_pic_url"), "name", user.get("name"),
                    "state", ACTIONS[status], "phone_number", user.get("phone"), "closeEvent", close && event.closed ? "1" : "0"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", String.valueOf(event.id));
        data.put("status", String.valueOf(member.status));
        data.put("isClosed", event.closed ? "1" : "0");
        return data;
    }

    /** Constants.AdministratorUserAction values; the ban's value is hidden in the app, so any other value bans. */
    private Object action(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("event"), me);
        if (!event.isAdmin(me)) throw new Refused(1004, "only an admin acts on members");
        Accounts.Account target = accounts.byId(String.valueOf(request.param("iduser")));
        Member member = target == null ? null : event.member(target);
        if (member == null) throw new Refused(1003, "not a member of the event");
        if (target == event.owner && target != me) throw new Refused(1004, "the owner stays admin");
        switch (String.valueOf(request.param("action"))) {
            case "setadmin":
                member.admin = true;
                member.banned = false;
                break;
            case "unsetadmin":
                member.admin = false;
                member.banned = false;
                break;
            case "unban":
                member.banned = false;
                break;
            default:
                member.banned = true;
                member.admin = false;
                break;
        }
        xmpp.affiliate(event, member);
        if ("true".equals(request.param("writetonode"))) {
            xmpp.publish(event, me, UUID.randomUUID().toString(), Xmpp.element("administratorUserAction", Xmpp.CLIENT,
                    xmpp.groupChatUser(member), "action", request.param("action"), "eventid", event.id));
        }
        return null;
    }

    /** A new share link; the old one stops letting users in. */
    private Object invalidateLink(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        Event event = event(request.param("idevent"), me);
        if (!event.isAdmin(me)) throw new Refused(1004, "only an admin renews the link");
        event.directlink = link();
        event.updatedAt = new Date();
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("id", event.id);
        change.put("directlink", event.directlink);
        xmpp.publish(event, me, UUID.randomUUID().toString(), Xmpp.settings("EventLinkUpdate", change));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("directlink", event.directlink);
        return data;
    }

    /** The title and text of the share link page of the event whose link it is (Pages), or null. */
    synchronized String[] linkPage(String directlink) {
        for (Event event : events.values()) {
            if (event.directlink.equals(directlink) && !event.closed) {
                String place = event.fields.getOrDefault("location", "");
                return new String[]{event.fields.get("subject"),
                        "You are invited to " + event.fields.get("subject") + (place.isEmpty() ? "" : " at " + place)
                                + ". Open this link with Social App to see the event and join it.",
                        event.fields.getOrDefault("description", "")};
            }
        }
        return null;
    }

    /** Open public events whose subject, description or place holds the key. */
    private Object searchPublic(Accounts.Account me, ReplacementServer.Request request) {
        String key = String.valueOf(request.param("key")).trim().toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Event event : events.values()) {
            if (!visiblePublic(event, me)) continue;
            String text = (event.fields.get("subject") + " " + event.fields.get("description") + " "
                    + event.fields.get("location") + " " + event.fields.get("location_address")).toLowerCase(Locale.ROOT);
            if (text.contains(key)) found.add(result(event));
        }
        return found;
    }

    /** Open public events within range (metres) of the point: their place, or where they were created. */
    private Object nearbyPublic(Accounts.Account me, ReplacementServer.Request request) throws Refused {
        double[] here = point(request.param("latitude"), request.param("longitude"));
        if (here == null) throw new Refused(1001, "latitude and longitude are required");
        pings.setPosition(me.uuid, here[0], here[1]);
        double range = parseDouble(request.param("range"), 30000);
        List<Object> found = new ArrayList<>();
        for (Event event : events.values()) {
            double[] there = point(event.fields.get("location_lat"), event.fields.get("location_lon"));
            if (there == null) there = event.origin;
            if (!visiblePublic(event, me) || there == null || Pings.distance(here[0], here[1], there[0], there[1]) > range) continue;
            found.add(result(event));
        }
        return found;
    }

    private boolean visiblePublic(Event event, Accounts.Account me) {
        Member member = event.member(me);
        return event.isPublic() && !event.closed && (member == null || !member.banned) && !users.blocks(event.owner, me);
    }

    /** A search result: the event with its owner's name, phone and picture, and its members. */
    private Map<String, Object> result(Event event) {
        Map<String, Object> describe = describe(event);
        Map<String, Object> owner = users.describe(event.owner);
        describe.put("name", owner.get("name"));
        describe.put("phone", owner.get("phone"));
        describe.put("profile_pic_url", owner.get("profile_pic_url"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("event", describe);
        result.put("users", members(event));
        return result;
    }

    private Map<String, Object> describe(Event event) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(event.id));
        data.put("owner_id", event.owner.id);
        for (String field : FIELDS) {
            data.put(field, event.fields.getOrDefault(field, ""));
        }
        data.put("isClosed", event.closed ? "1" : "0");
        data.put("directlink", event.directlink);
        data.put("updated_at", sqlDate(event.updatedAt));
        return data;
    }

    private List<Object> members(Event event) {
        List<Object> users = new ArrayList<>();
        for (Member member : event.members.values()) {
            Map<String, Object> user = this.users.describe(member.account);
            user.put("status", String.valueOf(member.status));
            user.put("is_admin", member.admin ? "1" : "0");
            user.put("is_banned", member.banned ? "1" : "0");
            users.add(user);
        }
        return users;
    }

    /** The event's fields under the app's names, with its id and its owner's uuid. */
    private static Map<String, Object> appFields(Event event) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", event.id);
        for (int i = 0; i < FIELDS.length; i++) {
            values.put(APP_NAMES[i], event.fields.getOrDefault(FIELDS[i], ""));
        }
        values.put("owner_id", event.owner.uuid);
        return values;
    }

    /**
     * The invitation the app's EventProvider reads; a contact invited for being near the creator gets the range
     * and the creator's position, which the app checks against its own.
     */
    private static String invitation(Event event, Member member, int range, double[] here) {
        Map<String, Object> values = appFields(event);
        values.put("ispublic", values.remove("isPublic"));
        values.put("status", member.status);
        values.put("hasDate", event.fields.getOrDefault("date_start", "").isEmpty() || event.fields.getOrDefault("date_end", "").isEmpty() ? "0" : "1");
        if (range > 0) {
            values.put("immediate_range", range);
            values.put("user_latitude", here[0]);
            values.put("user_longitude", here[1]);
        }
        return Xmpp.element("event", Xmpp.CLIENT, null, values);
    }

    private Member add(Event event, Accounts.Account account, int status) {
        Member member = new Member();
        member.account = account;
        member.status = status;
        event.members.put(account.id, member);
        event.updatedAt = new Date();
        return member;
    }

    /**
     * The fields sent; without a date (hasDate other than 1) the dates are cleared. An empty subject, picture
     * or description keeps the one set before, as the app keeps it when it applies a change.
     */
    private void setFields(Event event, ReplacementServer.Request request) {
        for (String field : FIELDS) {
            String value = request.param(field) == null ? null : request.param(field).trim();
            if (value == null || (value.isEmpty() && event.fields.containsKey(field)
                    && (field.equals("subject") || field.equals("url_picture") || field.equals("description")))) continue;
            event.fields.put(field, value);
        }
        if (request.param("hasDate") != null && !"1".equals(request.param("hasDate"))) {
            event.fields.put("date_start", "");
            event.fields.put("date_end", "");
        }
        event.updatedAt = new Date();
    }

    /** The accounts of comma-joined account ids, leaving out unknown ones, me, and those blocked either way. */
    private List<Accounts.Account> contacts(String ids, Accounts.Account me) {
        List<Accounts.Account> found = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) {
            Accounts.Account contact = accounts.byId(id.trim());
            if (contact != null && contact != me && !users.blocks(contact, me) && !users.blocks(me, contact)
                    && !found.contains(contact)) found.add(contact);
        }
        return found;
    }

    private static String link() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static int parseStatus(String value, int fallback) {
        int status = parseInt(value, fallback);
        return status >= INVITED && status <= DECLINED ? status : fallback;
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static double[] point(String latitude, String longitude) {
        double lat = parseDouble(latitude, Double.NaN);
        double lon = parseDouble(longitude, Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lon) ? null : new double[]{lat, lon};
    }

    /** UTC "yyyy-MM-dd HH:mm:ss", as the app's DateHelper.parseSqlDateTime reads it. */
    static String sqlDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
