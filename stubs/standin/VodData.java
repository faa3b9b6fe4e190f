/*
 * Stand-in for the maker's VOD data server (part of StandInServer): serves the kinds of
 * data/kinds.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

final class VodData {
    private VodData() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/kinds", exchange -> {
            JsonArray kinds = StandInServer.readJson("kinds.json").getAsJsonArray();
            StandInServer.reply(exchange, 0, "ok", StandInServer.page(kinds, kinds.size()));
        });
    }
}
