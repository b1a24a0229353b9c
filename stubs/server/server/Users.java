// The user endpoints of the replacement server: profile name, status and picture, settings kept per key,
// autopong, the device's push endpoint, blocked users and the phone numbers invited to the app. Each
// needs a valid API token.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Users {

    static final class Profile {
        String name;
        String status;
        String picture;
        String pushToken;
        String pushEndpoint;
        Map<String, String> autopong;
        final Map<String, String> config = new LinkedHashMap<>();
        /** The account ids this user blocked. */
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> invitedPhones = new LinkedHashSet<>();
    }

    private final Accounts accounts;
    private final Map<String, Profile> profiles = new LinkedHashMap<>();

    Users(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("user/changename", authorized((profile, request) -> {
            profile.name = request.param("name");
            profile.status = request.param("status");
            if (request.param("url_picture") != null) profile.picture = request.param("url_picture");
        }));
        endpoints.put("user/config", authorized((profile, request) -> {
            if (request.param("key") == null) throw new IllegalArgumentException("key is required");
            profile.config.put(request.param("key"), request.param("value"));
        }));
        endpoints.put("user/setautopong", authorized((profile, request) -> profile.autopong = new LinkedHashMap<>(request.params)));
        endpoints.put("user/unsetautopong", authorized((profile, request) -> profile.autopong = null));
        endpoints.put("user/contacts", this::contacts);
        endpoints.put("user/updatedevice", authorized((profile, request) -> {
            profile.pushToken = request.param("token");
            profile.pushEndpoint = request.param("endpoint");
        }));
        endpoints.put("user/blockusers", authorized((profile, request) -> profile.blocked.addAll(ids(request))));
        endpoints.put("user/unlockuser", authorized((profile, request) -> profile.blocked.removeAll(ids(request))));
        endpoints.put("user/addinvited", authorized((profile, request) -> {
            String phone = String.valueOf(request.param("phone")).replaceAll("[^0-9+]", "");
            if (phone.isEmpty()) throw new IllegalArgumentException("phone is required");
            profile.invitedPhones.add(phone);
        }));
    }

    private List<String> ids(ReplacementServer.Request request) {
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(request.param("users_id")).split(",")) {
            if (accounts.byId(id.trim()) == null) throw new IllegalArgumentException("unknown user " + id);
            ids.add(id.trim());
        }
        return ids;
    }

    /** Whether the owner of the profile blocked the other account. */
    synchronized boolean blocks(Accounts.Account owner, Accounts.Account other) {
        return profile(owner.uuid).blocked.contains(other.id);
    }

    /** The public fields of a user as the event and live replies give them. */
    synchronized Map<String, Object> describe(Accounts.Account account) {
        Profile profile = profile(account.uuid);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("uuid", account.uuid);
        user.put("name", profile.name == null ? "" : profile.name);
        user.put("phone", account.countryCode + account.phone);
        user.put("profile_pic_url", profile.picture == null ? "" : profile.picture);
        return user;
    }

    /** The registered users among the device's numbers (phones: comma-joined), for the contact sync. */
    private ReplacementServer.Reply contacts(ReplacementServer.Request request) {
        if (accounts.authorized(request) == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
        List<Object> users = new ArrayList<>();
        for (String number : String.valueOf(request.param("phones")).split(",")) {
            Accounts.Account account = number.trim().isEmpty() ? null : accounts.byPhone(number);
            if (account == null) continue;
            Profile profile = profile(account.uuid);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", account.id);
            user.put("uuid", account.uuid);
            user.put("phone", number.trim());
            user.put("username", profile.name == null ? "" : profile.name);
            user.put("image_url", profile.picture == null ? "" : profile.picture);
            user.put("status", profile.status == null ? "" : profile.status);
            users.add(user);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("users", users);
        return ReplacementServer.Reply.ok(reply);
    }

    synchronized Profile profile(String uuid) {
        return profiles.computeIfAbsent(uuid, u -> new Profile());
    }

    interface Change {
        void apply(Profile profile, ReplacementServer.Request request);
    }

    private ReplacementServer.Endpoint authorized(Change change) {
        return request -> {
            Accounts.Account account = accounts.authorized(request);
            if (account == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
            try {
                synchronized (this) {
                    change.apply(profile(account.uuid), request);
                }
            } catch (IllegalArgumentException e) {
                return new ReplacementServer.Reply(422, ReplacementServer.error(e.getMessage()));
            }
            return ReplacementServer.Reply.ok(ReplacementServer.success(null));
        };
    }
}
