// The GIF search of the replacement server (api.giphy.com): /v1/gifs/search?q= and /v1/gifs/trending over
// its own small catalogue, stubs/server/gifs (made by make.py), each file named by its keywords; a search
// matches each word of the query against the start of the keywords. The files are served at /media/.
package server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Giphy {

    private static final String MEDIA = "https://api.giphy.com/media/";

    private final File folder;

    Giphy(File folder) {
        this.folder = folder;
    }

    void register(Map<String, ReplacementServer.Endpoint> hosts) {
        hosts.put("api.giphy.com", this::serve);
    }

    private ReplacementServer.Reply serve(ReplacementServer.Request request) throws Exception {
        if (request.path.startsWith("/media/")) {
            File file = new File(folder, request.path.substring("/media/".length()));
            if (!file.getName().endsWith(".gif") || !file.getParentFile().equals(folder) || !file.isFile()) {
                return ReplacementServer.Reply.bytes(404, new byte[0], "text/plain");
            }
            return ReplacementServer.Reply.bytes(200, Files.readAllBytes(file.toPath()), "image/gif");
        }
        boolean search = "/v1/gifs/search".equals(request.path);
        if (!search && !"/v1/gifs/trending".equals(request.path)) {
            return new ReplacementServer.Reply(404, ReplacementServer.error("not found"));
        }
        if (request.param("api_key") == null || request.param("api_key").isEmpty()) {
            return new ReplacementServer.Reply(401, ReplacementServer.error("No API key found in request."));
        }
        String[] words = search ? String.valueOf(request.param("q")).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+") : new String[0];
        int offset = Math.max(0, Events.parseInt(request.param("offset"), 0));
        int limit = Math.max(0, Events.parseInt(request.param("limit"), 25));
        List<Object> data = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String[] files = folder.list();
        for (String file : files == null ? new String[0] : files) {
            if (file.endsWith(".gif") && !file.endsWith("_s.gif")) names.add(file.substring(0, file.length() - 4));
        }
        // Results come in name order, unlike Giphy, which ranks search results by relevance and
        // trending ones by popularity.
        names.sort(null);
        int matched = 0;
        for (String name : names) {
            if (!matches(name, words)) continue;
            if (matched++ < offset || data.size() >= limit) continue;
            data.add(gif(name));
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total_count", matched);
        pagination.put("count", data.size());
        pagination.put("offset", offset);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", 200);
        meta.put("msg", "OK");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", data);
        reply.put("pagination", pagination);
        reply.put("meta", meta);
        return ReplacementServer.Reply.ok(reply);
    }

    /** Every word of the query starts one of the keywords (no words: all match). */
    private static boolean matches(String name, String[] words) {
        List<String> keywords = Arrays.asList(name.split("-"));
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (keywords.stream().noneMatch(k -> k.startsWith(word))) return false;
        }
        return true;
    }

    private static Map<String, Object> gif(String name) {
        // Only four renditions are listed, where Giphy's images object carries many more, so a
        // client reading any other rendition finds none here.
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("fixed_height_small", image(MEDIA + name + ".gif"));
        images.put("fixed_height_small_still", image(MEDIA + name + "_s.gif"));
        images.put("fixed_width", image(MEDIA + name + ".gif"));
        images.put("original", image(MEDIA + name + ".gif"));
        Map<String, Object> gif = new LinkedHashMap<>();
        gif.put("type", "gif");
        gif.put("id", name);
        gif.put("title", name.replace('-', ' '));
        gif.put("images", images);
        return gif;
    }

    private static Map<String, Object> image(String url) {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("url", url);
        // Every rendition reports 32 by 32 whatever the file's real size, unlike Giphy, which
        // gives each rendition's own width and height.
        image.put("width", "32");
        image.put("height", "32");
        return image;
    }
}
