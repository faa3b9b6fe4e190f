/*
 * Stand-in for the maker's movie server (part of StandInServer): lists the movies of
 * data/movies.json by kind and filters with paging (a kind's hot and new ones in their order),
 * searches them by keyword (a spoken name by the pinyin of the title, director and actors),
 * gives the recommended ones and a movie's play list, and serves plain placeholder posters and
 * the media of its movies' episodes.
 */
package standin;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class MovieData {
    private MovieData() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/movies", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            JsonArray found = new JsonArray();
            for (JsonElement e : movies()) {
                if (matches(e.getAsJsonObject(), params)) {
                    found.add(e);
                }
            }
            sortByTag(found, params.get("tag"));
            int limit = Math.max(1, intOf(params.get("limit"), 20));
            int from = (Math.max(1, intOf(params.get("page"), 1)) - 1) * limit;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + limit); i++) {
                page.add(found.get(i));
            }
            StandInServer.reply(exchange, 0, "ok", StandInServer.page(page, found.size()));
        });
        StandInServer.route(server, "/api/recommend", exchange -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : movies()) {
                if (e.getAsJsonObject().has("recommend")) {
                    found.add(e);
                }
            }
            StandInServer.reply(exchange, 0, "ok", StandInServer.page(found, found.size()));
        });
        StandInServer.route(server, "/api/movie", exchange -> {
            String id = StandInServer.params(exchange).get("vod_id");
            JsonObject movie = movie(id);
            if (movie == null) {
                StandInServer.reply(exchange, 404, "no such movie", null);
                return;
            }
            JsonArray urls = new JsonArray();
            for (int i = 1; i <= Math.max(1, movie.get("vod_serial").getAsInt()); i++) {
                urls.add("/media/" + id + "/" + i + ".mp4");
            }
            movie.add("vod_play_url", urls);
            StandInServer.reply(exchange, 0, "ok", movie);
        });
        StandInServer.route(server, "/poster/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/poster/".length());
            int id = intOf(name.replace(".png", ""), 0);
            BufferedImage image = new BufferedImage(160, 220, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // Each poster here is one flat color, not the movie's picture: a name that is not a
            // number, such as placeholder.png, gives gray, and id 5 gives hue 5 * 37 = 185, that
            // is 185/360.
            g.setColor(id == 0 ? Color.GRAY : Color.getHSBColor((id * 37 % 360) / 360f, 0.5f, 0.8f));
            g.fillRect(0, 0, 160, 220);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.send(exchange, 200, "image/png", png.toByteArray());
        });
        StandInServer.route(server, "/media/", exchange -> {
            String[] part = exchange.getRequestURI().getPath().substring("/media/".length()).split("/");
            int episode = part.length == 2 ? intOf(part[1].replace(".mp4", ""), 0) : 0;
            JsonObject movie = movie(part[0]);
            if (movie != null && episode >= 1 && episode <= movie.get("vod_total").getAsInt()) {
                // The body is the request path itself sent as video/mp4, so an episode in range
                // gets a non-empty answer but no playable video, whereas a real movie server sends
                // the episode's file.
                StandInServer.send(exchange, 200, "video/mp4", exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.send(exchange, 404, "text/plain", "no such movie".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * The movies of the data file; a movie without a poster gets the placeholder.
     */
    static JsonArray movies() throws IOException {
        JsonArray movies = StandInServer.readJson("movies.json").getAsJsonArray();
        for (JsonElement e : movies) {
            if (!e.getAsJsonObject().has("vod_pic")) {
                e.getAsJsonObject().addProperty("vod_pic", "/poster/placeholder.png");
            }
        }
        return movies;
    }

    /**
     * The movie of the data file with this id, or null.
     */
    private static JsonObject movie(String id) throws IOException {
        for (JsonElement e : movies()) {
            if (e.getAsJsonObject().get("vod_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The hot movies come by score, highest first; the new ones by year, newest first.
     */
    private static void sortByTag(JsonArray found, String tag) {
        String key = "hot".equals(tag) ? "vod_score" : "new".equals(tag) ? "vod_year" : null;
        if (key == null) {
            return;
        }
        found.asList().sort(Comparator.comparingDouble((JsonElement e) -> -Double.parseDouble(str(e.getAsJsonObject(), key))));
    }

    /**
     * Every value of every filter must hold; the values of one filter come comma-separated.
     */
    static boolean matches(JsonObject m, Map<String, String> params) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            String key = p.getKey();
            if (key.equals("wd") || key.equals("searchName") || key.equals("searchNameDirectorActor")) {
                String text = key.equals("wd") ? str(m, "name") + " " + str(m, "vod_actor") + " " + str(m, "vod_director")
                        + " " + spelled(str(m, "vod_pinyin")) : str(m, "vod_pinyin");
                if (key.equals("searchNameDirectorActor")) {
                    text += " " + Pinyin.toPinyin(str(m, "vod_director"), " ") + " " + Pinyin.toPinyin(str(m, "vod_actor"), " ");
                }
                if (!text.toLowerCase(Locale.ROOT).contains(p.getValue().toLowerCase(Locale.ROOT).trim())) {
                    return false;
                }
                continue;
            }
            for (String v : p.getValue().split(",")) {
                boolean ok;
                switch (key) {
                    case "type_id":
                        ok = v.equals(str(m, "type_id_1")) || v.equals(str(m, "type_id"));
                        break;
                    case "type_class":
                        ok = str(m, "vod_class").contains(v);
                        break;
                    case "area":
                        ok = v.equals(str(m, "vod_area"));
                        break;
                    case "vod_language":
                        ok = str(m, "vod_lang").contains(v);
                        break;
                    case "year":
                        ok = v.equals(str(m, "vod_year"));
                        break;
                    case "earlier_year":
                        ok = str(m, "vod_year").compareTo(v) < 0;
                        break;
                    default:
                        ok = true;
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The title's pinyin run together and its initials ("HUO YE YUE " gives "HUOYEYUE HYY"), as the
     * search pad types them.
     */
    private static String spelled(String pinyin) {
        StringBuilder initials = new StringBuilder();
        for (String syllable : pinyin.trim().split("\\s+")) {
            if (!syllable.isEmpty()) {
                initials.append(syllable.charAt(0));
            }
        }
        return pinyin.replace(" ", "") + " " + initials;
    }

    private static String str(JsonObject m, String key) {
        return m.has(key) ? m.get(key).getAsString() : "";
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
