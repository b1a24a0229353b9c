// The web pages of the replacement server on www.socialapp.example (the composer's link preview reads
// their title and text; the info settings link to them): the home page, the terms, and a news article;
// and each event's share link page (event.app.example/<directlink>), while the link is valid.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Pages {

    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("/", new String[]{"Social App - chats, events and pings with your friends",
                "Social App brings your friends together. Chat one to one or in the group chat of an event, share photos, "
                        + "voice notes and GIFs, and find out who is nearby with a ping.",
                "Create an event in a few taps, invite your contacts or make it public so that people around you can "
                        + "find it and join. Polls help the group choose a date, a place or a photo."});
        PAGES.put("/termini", new String[]{"Terms of service - Social App",
                "By using Social App you agree to these terms. Your account is tied to your phone number, which is "
                        + "verified with a code sent by SMS when you register.",
                "You are responsible for what you share in chats and events. Public events can be seen by everyone near "
                        + "them; private events only by the people invited and by those who receive their link."});
        PAGES.put("/news/live-photos", new String[]{"Live photos arrive in events - Social App news",
                "Every event now has a live stream of photos and videos taken by its members while it happens. "
                        + "Members post from the event's live page and see the stream refresh on its own.",
                "Admins of an event decide what everyone sees: a photo posted by a member waits for an admin, who shows "
                        + "or hides it with one tap in the slide gallery."});
    }

    private final Events events;

    Pages(Events events) {
        this.events = events;
    }

    void register(Map<String, ReplacementServer.Endpoint> hosts) {
        hosts.put("www.socialapp.example", this::page);
        hosts.put("event.app.example", this::page);
        hosts.put("event.example", this::page);
    }

    private ReplacementServer.Reply page(ReplacementServer.Request request) {
        String host = String.valueOf(request.header("Host")).replaceFirst(":\\d+$", "");
        String[] page = host.startsWith("event.") ? events.linkPage(request.path.substring(1)) : PAGES.get(request.path);
        boolean found = page != null;
        if (!found) {
            page = new String[]{"Page not found - Social App", "The page " + request.path + " does not exist."};
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(page[0])).append("</title></head>\n<body><h1>").append(escape(page[0])).append("</h1>\n");
        for (int i = 1; i < page.length; i++) {
            if (!page[i].isEmpty()) html.append("<p>").append(escape(page[i])).append("</p>\n");
        }
        html.append("</body></html>\n");
        return ReplacementServer.Reply.bytes(found ? 200 : 404,
                html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
