// The live photo stream of an event on the replacement server: members post the URL of a photo or video
// they uploaded; an admin's post is shown at once (state 1), a member's waits for an admin (state 0), who
// shows or hides each one. The stream comes newest first, a page at a time, or what changed since a time.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class LivePhotos {

    static final int PAGE = 20;

    static final class LivePhoto {
        int id;
        Events.Event event;
        Accounts.Account user;
        String url;
        String state;
        Date createdAt;
        Date changedAt;
    }

    private final Events events;
    private final List<LivePhoto> photos = new ArrayList<>();

    LivePhotos(Events events) {
        this.events = events;
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints) {
        endpoints.put("event/postlivephoto", events.authorized(this::post));
        endpoints.put("event/getlivestream", events.authorized(this::stream));
        endpoints.put("event/updatelivestatus", events.authorized(this::updateState));
    }

    private Object post(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        Events.Event event = events.event(request.param("idevent"), me);
        events.activeMember(event, me);
        String url = request.param("url");
        if (url == null || url.isEmpty()) throw new Events.Refused(1001, "url is required");
        LivePhoto photo = new LivePhoto();
        photo.id = photos.size() + 1;
        photo.event = event;
        photo.user = me;
        photo.url = url;
        photo.state = event.isAdmin(me) ? "1" : "0";
        photo.createdAt = new Date();
        photo.changedAt = photo.createdAt;
        photos.add(photo);
        return describe(photo);
    }

    /**
     * lastupdate (UTC): the ones posted or changed since then; else lastid above 0: the page older than it;
     * else the newest page. Members see the shown ones and their own; admins see all.
     */
    private Object stream(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        Events.Event event = events.event(request.param("idevent"), me);
        events.activeMember(event, me);
        Date since = null;
        if (request.param("lastupdate") != null) {
            SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            sql.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                since = sql.parse(request.param("lastupdate"));
            } catch (ParseException e) {
                throw new Events.Refused(1001, "lastupdate is not yyyy-MM-dd HH:mm:ss");
            }
        }
        int lastId = Events.parseInt(request.param("lastid"), 0);
        boolean admin = event.isAdmin(me);
        List<Object> data = new ArrayList<>();
        for (int i = photos.size() - 1; i >= 0 && (since != null || data.size() < PAGE); i--) {
            LivePhoto photo = photos.get(i);
            if (photo.event != event || (!admin && !"1".equals(photo.state) && photo.user != me)) continue;
            // whole seconds, as lastupdate carries them
            if (since != null ? photo.changedAt.getTime() / 1000 < since.getTime() / 1000 : lastId > 0 && photo.id >= lastId) continue;
            data.add(describe(photo));
        }
        return data;
    }

    /** An admin shows (1) or hides (0) a photo. */
    private Object updateState(Accounts.Account me, ReplacementServer.Request request) throws Events.Refused {
        int id = Events.parseInt(request.param("id"), 0);
        LivePhoto photo = id > 0 && id <= photos.size() ? photos.get(id - 1) : null;
        if (photo == null) throw new Events.Refused(1001, "no such photo");
        if (!photo.event.isAdmin(me)) throw new Events.Refused(1004, "only an admin shows or hides photos");
        photo.state = "1".equals(request.param("state")) ? "1" : "0";
        photo.changedAt = new Date();
        return describe(photo);
    }

    private Map<String, Object> describe(LivePhoto photo) {
        Map<String, Object> user = events.users.describe(photo.user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(photo.id));
        data.put("idevent", String.valueOf(photo.event.id));
        data.put("id_user", photo.user.uuid);
        data.put("url", photo.url);
        data.put("state", photo.state);
        data.put("name", user.get("name"));
        data.put("profile_pic_url", user.get("profile_pic_url"));
        data.put("created_at", Events.sqlDate(photo.createdAt));
        return data;
    }
}
