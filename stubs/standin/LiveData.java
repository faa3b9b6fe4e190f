/*
 * Stand-in for the maker's live channel server (part of StandInServer): the kinds and channels of
 * data/channels.json for a signed-in token, a channel search, the streams (a playlist and its one
 * segment for each channel of the file) and logos the channels name, and the page-link resolver
 * that turns a channel's video page into its stream.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

final class LiveData {
    private LiveData() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/live/channels", exchange -> {
            if (signedIn(exchange)) {
                StandInServer.reply(exchange, 0, "ok", StandInServer.readJson("channels.json"));
            }
        });
        StandInServer.route(server, "/api/live/search", exchange -> {
            if (!signedIn(exchange)) {
                return;
            }
            Map<String, String> params = StandInServer.params(exchange);
            String keyword = params.getOrDefault("keyword", "").toLowerCase();
            int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
            int limit = Math.max(1, Integer.parseInt(params.getOrDefault("limit", "10")));
            JsonArray found = new JsonArray();
            for (JsonElement e : channels()) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("name").getAsString().toLowerCase().contains(keyword)
                        || c.get("showName").getAsString().toLowerCase().contains(keyword)) {
                    found.add(c);
                }
            }
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                items.add(found.get(i));
            }
            StandInServer.reply(exchange, 0, "ok", StandInServer.page(items, found.size()));
        });
        StandInServer.route(server, "/api/live/resolve", exchange -> {
            String url = StandInServer.params(exchange).get("url");
            for (JsonElement e : channels()) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("url").getAsString().equals(url)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("url", "/live/stream/" + c.get("id").getAsString() + ".m3u8");
                    StandInServer.reply(exchange, 0, "ok", data);
                    return;
                }
            }
            StandInServer.reply(exchange, 404, "unknown page", null);
        });
        StandInServer.route(server, "/live/stream/", exchange -> {
            if (EpgData.catchUp(exchange)) {
                return;
            }
            String name = exchange.getRequestURI().getPath().substring("/live/stream/".length());
            String id = name.replaceFirst("\\.(m3u8|ts)$", "");
            if (id.equals(name) || !hasChannel(id)) {
                StandInServer.send(exchange, 404, "text/plain", "no such channel".getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith(".ts")) {
                // One null packet of an MPEG transport stream: the stand-in carries no media.
                byte[] packet = new byte[188];
                packet[0] = 0x47;
                packet[1] = 0x1f;
                packet[2] = (byte) 0xff;
                packet[3] = 0x10;
                StandInServer.send(exchange, 200, "video/mp2t", packet);
            } else {
                // The playlist names one 10-second segment and has no end tag, so a player treats
                // it as live and keeps reloading the same segment, whereas a real live server adds
                // new segments as the stream goes on.
                String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + id + ".ts\n";
                StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            }
        });
        StandInServer.route(server, "/live/logo/", exchange -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            // Each logo here is a 64-pixel square of one color taken from the path's hash, in
            // place of the channel's own picture; a negative hash gives a negative hue, which
            // HSBtoRGB wraps around.
            int rgb = Color.HSBtoRGB((exchange.getRequestURI().getPath().hashCode() % 360) / 360f, 0.5f, 0.8f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            StandInServer.send(exchange, 200, "image/png", png.toByteArray());
        });
    }

    private static boolean hasChannel(String id) throws IOException {
        for (JsonElement e : channels()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray channels() throws IOException {
        return StandInServer.readJson("channels.json").getAsJsonObject().getAsJsonArray("channels");
    }

    /**
     * True for a live token; otherwise answers code 401.
     */
    private static boolean signedIn(HttpExchange exchange) throws IOException {
        if (Accounts.userOf(exchange.getRequestHeaders().getFirst("token")) != null) {
            return true;
        }
        StandInServer.reply(exchange, 401, "token expired", null);
        return false;
    }
}
