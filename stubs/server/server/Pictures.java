// The replacement server's stock pictures, drawn when asked (plain colours): the default event pictures
// (eventimages/get lists them, /public/eventimages/N.jpg on the API hosts serves them) and the chat
// wallpapers by category (wallpapers/getcategory lists them, api.wallpapers.example serves each file and
// its _thumbnail).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pictures {

    private static final String EVENT_IMAGES = "https://api.eventapp.example/public/eventimages/";
    private static final Color[] EVENT_COLOURS = {new Color(0x3F51B5), new Color(0xE91E63), new Color(0x009688),
            new Color(0xFF9800), new Color(0x673AB7), new Color(0x4CAF50)};
    /** Wallpaper categories, each with its wallpapers by name. */
    private static final Map<String, Map<String, Color>> WALLPAPERS = new LinkedHashMap<>();

    static {
        Map<String, Color> plain = new LinkedHashMap<>();
        plain.put("sand", new Color(0xEFE6D2));
        plain.put("sky", new Color(0xCFE3F2));
        plain.put("mint", new Color(0xD4EEDF));
        WALLPAPERS.put("plain", plain);
        Map<String, Color> dark = new LinkedHashMap<>();
        dark.put("night", new Color(0x1E2A38));
        dark.put("forest", new Color(0x1F3A2C));
        WALLPAPERS.put("dark", dark);
    }

    private final Accounts accounts;

    Pictures(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(Map<String, ReplacementServer.Endpoint> endpoints, Map<String, ReplacementServer.Endpoint> hosts) {
        endpoints.put("eventimages/get", this::eventImages);
        endpoints.put("public/eventimages/", this::eventImage);
        endpoints.put("wallpapers/getcategory", this::categories);
        hosts.put("api.wallpapers.example", this::wallpaper);
    }

    private ReplacementServer.Reply eventImages(ReplacementServer.Request request) {
        if (accounts.authorized(request) == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
        List<Object> urls = new ArrayList<>();
        for (int i = 1; i <= EVENT_COLOURS.length; i++) {
            urls.add(EVENT_IMAGES + i + ".jpg");
        }
        return ReplacementServer.Reply.ok(ReplacementServer.success(urls));
    }

    private ReplacementServer.Reply eventImage(ReplacementServer.Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        int n = name.matches("\\d+\\.jpg") ? Integer.parseInt(name.substring(0, name.length() - 4)) : 0;
        if (n < 1 || n > EVENT_COLOURS.length) return ReplacementServer.Reply.bytes(404, new byte[0], "text/plain");
        return ReplacementServer.Reply.bytes(200, jpeg(640, 360, EVENT_COLOURS[n - 1]), "image/jpeg");
    }

    /** Each category with its file names: every wallpaper and its thumbnail. */
    private ReplacementServer.Reply categories(ReplacementServer.Request request) {
        if (accounts.authorized(request) == null) return new ReplacementServer.Reply(401, ReplacementServer.error("unauthorized"));
        List<Object> categories = new ArrayList<>();
        for (Map.Entry<String, Map<String, Color>> category : WALLPAPERS.entrySet()) {
            List<Object> images = new ArrayList<>();
            for (String name : category.getValue().keySet()) {
                images.add(name + ".jpg");
                images.add(name + "_thumbnail.jpg");
            }
            Map<String, Object> wallpaper = new LinkedHashMap<>();
            wallpaper.put("category", category.getKey());
            wallpaper.put("images", images);
            categories.add(wallpaper);
        }
        return ReplacementServer.Reply.ok(ReplacementServer.success(categories));
    }

    /** /public/wallpaper/<category>/<name>[_thumbnail].jpg */
    private ReplacementServer.Reply wallpaper(ReplacementServer.Request request) throws IOException {
        String[] parts = request.path.split("/");
        Map<String, Color> category = parts.length == 5 && request.path.startsWith("/public/wallpaper/") ? WALLPAPERS.get(parts[3]) : null;
        String name = parts.length == 5 ? parts[4].replaceFirst("\\.jpg$", "") : "";
        boolean thumbnail = name.endsWith("_thumbnail");
        Color colour = category == null ? null : category.get(name.replaceFirst("_thumbnail$", ""));
        if (colour == null) return ReplacementServer.Reply.bytes(404, new byte[0], "text/plain");
        return ReplacementServer.Reply.bytes(200, thumbnail ? jpeg(90, 160, colour) : jpeg(720, 1280, colour), "image/jpeg");
    }

    /** A plain picture of one colour with a lighter disc in the middle. */
    private static byte[] jpeg(int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.setColor(colour.brighter());
        int d = Math.min(width, height) / 2;
        g.fillOval((width - d) / 2, (height - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
