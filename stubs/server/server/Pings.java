// The ping endpoints of the replacement server: a ping asks chosen contacts where they are (within a range
// of the sender's position, for a duration) and each contact replies with a choice and its position. The
// last position each user sent is kept; the events' nearby invitations use it. Each needs a valid token. The
// ping goes to each contact, and each reply to the sender, as chat messages (Xmpp) from the one who sent it; a
// contact who set an autopong (user/setautopong) gets the ping marked so and the sender that contact's autopong.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pings {

    /** Constants.PingState.Autopong of the app. */
    static final int AUTOPONG = 4;

    static final class Ping {
        int id;
        Accounts.Account sender;
        double latitude;
        double longitude;
        int range;
        long duration;
        long createdAt;
        final List<Accounts.Account> pinged = new ArrayList<>();
        /** uuid of each user who replied: choice, latitude, longitude. */
        final Map<String, Map<String, Object>> replies = new LinkedHashMap<>();
    }

    private final Accounts accounts;
    private final Users users;
    private final Xmpp xmpp;
    private final Map<Integer, Ping> pings = new HashMap<>();
    private final Map<String, double[]> positions = new HashMap<>();

    Pings(Accounts accounts, Users users, Xmpp xmpp) {
        this.accounts = accounts;
        this.users = users;
        this.xmpp = xmpp;
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("ping/location", this::location);
        endpoints.put("pingreply", this::reply);
    }

    /** Sends a ping from the sender's position to the contacts (account ids), but none blocked either way. */
    private synchronized ReplacementServer.Reply location(ReplacementServer.Request request) {
        Accounts.Account me = accounts.authorized(request);
        if (me == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
        Ping ping = new Ping();
        try {
            ping.latitude = Double.parseDouble(request.param("latitude"));
            ping.longitude = Double.parseDouble(request.param("longitude"));
            ping.range = Integer.parseInt(request.param("range"));
            ping.duration = Long.parseLong(request.param("duration"));
        } catch (NullPointerException | NumberFormatException e) {
            return ReplacementServer.Reply.ok(ReplacementServer.failure(1001, "latitude, longitude, range and duration are required"));
        }
        ping.id = pings.size() + 1;
        ping.sender = me;
        ping.createdAt = System.currentTimeMillis();
        positions.put(me.uuid, new double[]{ping.latitude, ping.longitude});
        List<String> uuids = new ArrayList<>();
        for (String id : String.valueOf(request.param("contacts")).split(",")) {
            Accounts.Account contact = accounts.byId(id.trim());
            if (contact == null || contact == me || users.blocks(contact, me) || users.blocks(me, contact)
                    || ping.pinged.contains(contact)) continue;
            ping.pinged.add(contact);
            uuids.add(contact.uuid);
        }
        pings.put(ping.id, ping);
        Map<Accounts.Account, String> sent = new LinkedHashMap<>();
        for (Accounts.Account contact : ping.pinged) {
            Map<String, String> autopong = users.profile(contact.uuid).autopong;
            sent.put(contact, Xmpp.element("ping", Xmpp.CLIENT, null, "id", ping.id, "autopong", autopong != null ? "1" : "0",
                    "latitude", ping.latitude, "longitude", ping.longitude, "range", ping.range));
        }
        xmpp.send(me, sent);
        for (Accounts.Account contact : ping.pinged) {
            Map<String, String> autopong = users.profile(contact.uuid).autopong;
            if (autopong == null) continue;
            xmpp.send(contact, Map.of(me, Xmpp.element("pingreply", Xmpp.CLIENT, null, "id", ping.id, "state", AUTOPONG,
                    "latitude", autopong.get("latitude"), "longitude", autopong.get("longitude"), "message", autopong.get("message"))));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ping_id", String.valueOf(ping.id));
        data.put("users_finded", uuids.size());
        data.put("users_finded_to_ping_uuid", String.join(",", uuids));
        return ReplacementServer.Reply.ok(ReplacementServer.success(data));
    }

    /** A pinged user's answer, while the ping lasts; the distance to the sender comes back. */
    private synchronized ReplacementServer.Reply reply(ReplacementServer.Request request) {
        Accounts.Account me = accounts.authorized(request);
        if (me == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
        Ping ping;
        double latitude;
        double longitude;
        try {
            ping = pings.get(Integer.parseInt(request.param("ping_id")));
            latitude = Double.parseDouble(request.param("latitude"));
            longitude = Double.parseDouble(request.param("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return ReplacementServer.Reply.ok(ReplacementServer.failure(1001, "ping_id, latitude and longitude are required"));
        }
        if (ping == null || !ping.pinged.contains(me)) {
            return ReplacementServer.Reply.ok(ReplacementServer.failure(1002, "no such ping"));
        }
        if (ping.duration > 0 && System.currentTimeMillis() > ping.createdAt + ping.duration * 60000) {
            return ReplacementServer.Reply.ok(ReplacementServer.failure(1003, "the ping has expired"));
        }
        positions.put(me.uuid, new double[]{latitude, longitude});
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("choice", request.param("choice"));
        reply.put("latitude", latitude);
        reply.put("longitude", longitude);
        ping.replies.put(me.uuid, reply);
        xmpp.send(me, Map.of(ping.sender, Xmpp.element("pingreply", Xmpp.CLIENT, null, "id", ping.id,
                "state", request.param("choice"), "latitude", latitude, "longitude", longitude)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ping_id", String.valueOf(ping.id));
        data.put("choice", request.param("choice"));
        data.put("distance", Math.round(distance(ping.latitude, ping.longitude, latitude, longitude)));
        return ReplacementServer.Reply.ok(ReplacementServer.success(data));
    }

    /** The last position the user sent, or null. */
    synchronized double[] position(String uuid) {
        return positions.get(uuid);
    }

    synchronized void setPosition(String uuid, double latitude, double longitude) {
        positions.put(uuid, new double[]{latitude, longitude});
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
