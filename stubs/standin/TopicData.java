/*
 * Stand-in for the maker's topic server (part of StandInServer): the topics of a kind, one per
 * class of the kind's movies in data/movies.json, each with its movies.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.LinkedHashMap;
import java.util.Map;

final class TopicData {
    private TopicData() {
    }

    static void register(HttpServer server) {
        StandInServer.route(server, "/api/topics", exchange -> {
            String typeId = StandInServer.params(exchange).getOrDefault("type_id", "");
            Map<String, JsonArray> byClass = new LinkedHashMap<>();
            for (JsonElement e : MovieData.movies()) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("vod_class") && m.get("type_id_1").getAsString().equals(typeId)) {
                    byClass.computeIfAbsent(m.get("vod_class").getAsString(), c -> new JsonArray()).add(m);
                }
            }
            JsonArray topics = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byClass.entrySet()) {
                JsonObject topic = new JsonObject();
                topic.addProperty("topic_id", typeId + "-" + e.getKey());
                topic.addProperty("topic_name", e.getKey());
                topic.add("data_list", e.getValue());
                topics.add(topic);
            }
            StandInServer.reply(exchange, 0, "ok", topics);
        });
    }
}
