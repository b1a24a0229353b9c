// Static maps for the replacement server (maps.googleapis.com/maps/api/staticmap): a PNG of the asked size
// (size=WxH, at most 640) drawn here, a plain map placeholder with streets laid by the centre's position
// and a red marker on the centre.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class Maps {

    void register(Map<String, ReplacementServer.Endpoint> hosts) {
        hosts.put("maps.googleapis.com", this::staticMap);
    }

    private ReplacementServer.Reply staticMap(ReplacementServer.Request request) throws Exception {
        String[] center = String.valueOf(request.param("center")).split(",");
        double[] point = center.length == 2 ? Events.point(center[0], center[1]) : null;
        if (!"/maps/api/staticmap".equals(request.path) || point == null) {
            return ReplacementServer.Reply.bytes(400, "center=lat,lng is required".getBytes(), "text/plain");
        }
        String[] size = String.valueOf(request.param("size")).split("x");
        int width = size.length == 2 ? Math.min(640, Math.max(1, Events.parseInt(size[0], 200))) : 200;
        int height = size.length == 2 ? Math.min(640, Math.max(1, Events.parseInt(size[1], 200))) : 200;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEDE8DF));
        g.fillRect(0, 0, width, height);
        // streets every 60 px, shifted by the centre's position so each place looks its own
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        int dx = Math.floorMod(Math.round(point[1] * 100000), 60);
        int dy = Math.floorMod(Math.round(point[0] * 100000), 60);
        for (int x = dx; x < width; x += 60) g.drawLine(x, 0, x, height);
        for (int y = dy; y < height; y += 60) g.drawLine(0, y, width, y);
        if (request.param("markers") != null) {
            g.setColor(new Color(0xE53935));
            g.fillOval(width / 2 - 8, height / 2 - 24, 16, 16);
            g.fillPolygon(new int[]{width / 2 - 7, width / 2 + 7, width / 2}, new int[]{height / 2 - 13, height / 2 - 13, height / 2}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return ReplacementServer.Reply.bytes(200, out.toByteArray(), "image/png");
    }
}
