/*
 * Stand-in for the maker's programme-guide and catch-up server (part of StandInServer): a channel's
 * programmes for one date from data/epg.json (keyed by the channels' channelId, one day's schedule
 * repeated every day), and the catch-up playlist of a programme's window for a signed-in account.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

final class EpgData {
    private EpgData() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/epg", exchange -> {
            if (user(exchange) == null) {
                StandInServer.reply(exchange, 401, "token expired", null);
                return;
            }
            Map<String, String> p = StandInServer.params(exchange);
            JsonArray items = programmes(p.getOrDefault("channel_id", ""), p.getOrDefault("date", ""));
            StandInServer.reply(exchange, 0, "ok", StandInServer.page(items, items.size()));
        });
    }

    /**
     * The programmes of the channel on the date (yyyy.MM.dd): title, playTimestamp and
     * endTimestamp in epoch seconds; each ends where the next starts, the last at midnight.
     */
    private static JsonArray programmes(String channelId, String date) throws IOException {
        JsonArray items = new JsonArray();
        JsonElement day = StandInServer.readJson("epg.json").getAsJsonObject().get(channelId);
        if (day == null) {
            return items;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.ENGLISH);
        try {
            long midnight = format.parse(date + " 00:00").getTime() / 1000;
            JsonArray list = day.getAsJsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonArray entry = list.get(i).getAsJsonArray();
                JsonObject epg = new JsonObject();
                epg.addProperty("title", entry.get(1).getAsString());
                epg.addProperty("playTimestamp", format.parse(date + " " + entry.get(0).getAsString()).getTime() / 1000);
                epg.addProperty("endTimestamp", i + 1 < list.size()
                        ? format.parse(date + " " + list.get(i + 1).getAsJsonArray().get(0).getAsString()).getTime() / 1000
                        : midnight + 24 * 3600);
                items.add(epg);
            }
        } catch (ParseException e) {
            return new JsonArray();
        }
        return items;
    }

    /**
     * Answers a channel stream request that names a window (start and end, epoch seconds) with
     * the catch-up playlist of that window: 10-second segments, when the uid and token headers are
     * a signed-in account. Returns false for a live request (no window).
     */
    static boolean catchUp(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        if (!p.containsKey("start") || !p.containsKey("end")) {
            return false;
        }
        String user = user(exchange);
        if (user == null || !user.equals(exchange.getRequestHeaders().getFirst("uid"))) {
            StandInServer.send(exchange, 401, "text/plain", "not signed in".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (!exchange.getRequestURI().getPath().endsWith(".m3u8")) {
            StandInServer.send(exchange, 404, "text/plain", "no media here".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        long start = Long.parseLong(p.get("start"));
        long end = Long.parseLong(p.get("end"));
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long t = start; t < end; t += 10) {
            m3u8.append("#EXTINF:").append(Math.min(10, end - t)).append(".0,\n")
                    .append("seg").append(t).append(".ts?start=").append(start).append("&end=").append(end).append('\n');
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String user(HttpExchange exchange) {
        return Accounts.userOf(exchange.getRequestHeaders().getFirst("token"));
    }
}
