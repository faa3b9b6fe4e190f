/*
 * Flattens a topic response into one movie list in topic order; its data is an array of topics,
 * each holding topic_id, topic_name and data_list. For each topic it sets req.x and req.y to the
 * topic id and name and builds one query key shared by all that topic's movies, so req ends
 * holding the last topic's values.
 */
package com.prinolix.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import requests.MovieScanRequest;

public class TopicMovieTagParser {
    private static final String TAG = "TopicMovieTagParser";

    public static List<VodMovie> parse(String newData, MovieScanRequest req) {
        List<VodMovie> vodMovies = new ArrayList<>();

        JsonObject root = JsonHelper.getAsObject(newData);
        JsonArray topicJsonArr = JsonHelper.getAsArray(root, "data");
        int topicNums = topicJsonArr == null ? 0 : topicJsonArr.size();
        for (int i = 0; i < topicNums; i++) {
            JsonElement topic = topicJsonArr.get(i);
            JsonObject topicJsObj = topic.getAsJsonObject();
            String topicId = JsonHelper.getAsString(topicJsObj, "topic_id");
            String topicName = JsonHelper.getAsString(topicJsObj, "topic_name");
            JsonArray movieJsonArr = JsonHelper.getAsArray(topicJsObj, "data_list");
            int movieNums = movieJsonArr == null ? 0 : movieJsonArr.size();

            req.x = topicId;
            req.y = topicName;

            // The key is built even for a topic with no movies; only parsed movies are added, and
            // unparseable items are skipped.
            String queryKey = req.buildQueryKey();

            if (movieNums != 0) {
                for (int j = 0; j < movieNums; j++) {
                    JsonElement item = movieJsonArr.get(j);
                    VodMovie vodMovie = MovieTagParser.parseMovie(item, queryKey);
                    if (vodMovie != null) {
                        vodMovies.add(vodMovie);
                    }
                }
            }
        }

        return vodMovies;
    }
}
