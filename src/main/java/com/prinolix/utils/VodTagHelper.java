/*
 * Builds a movie list URL from the request's page, limit, filter params, keyword and voice config,
 * fetches it with the hub's headers, parses it and sets the request's totals. scanTagMovies stores
 * that page in VodTagDBMgr under the request's query key. scanTopics fetches a kind's topics
 * reply, groups its movies by query key, stores each group and then the kind's topic list. Network
 * failures are logged; they yield an empty list or store nothing.
 */
package com.prinolix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodTopic;
import com.prinolix.parsers.MovieTagParser;
import com.prinolix.parsers.TopicMovieTagParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.AccountClient;
import requests.MovieScanRequest;

/**
 * The one movie scanner: fetches one page of the request's movies from the data host and sets the
 * request's totals. Never returns null.
 */
public class VodTagHelper {
    private static final String TAG = "VodTagHelper";
    /**
     * Eager singleton with no fields of its own, so calls share no state through it.
     */
    private static final VodTagHelper INSTANCE = new VodTagHelper();

    public static VodTagHelper getInstance() {
        return INSTANCE;
    }

    public List<VodMovie> scanMovies(AccountClient hub, Context context, MovieScanRequest req) {
        int page = req.pageNo();
        int limit = req.pageLimit();
        // The base already carries '?', so every later parameter is added by append with a leading
        // '&'; for example page 2, limit 20 gives "/api/movies?page=2&limit=20".
        StringBuilder url = new StringBuilder(HostUtil.Ins().getCurDataHost()).append("/api/movies?page=")
                .append(page).append("&limit=").append(limit);
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
            // Several values of one parameter are joined with commas before encoding, so [A, B] is
            // sent as "A%2CB".
            append(url, e.getKey(), String.join(",", e.getValue()));
        }
        // A null or empty keyword sends no wd parameter at all.
        if (req.keyword != null && !req.keyword.isEmpty()) {
            append(url, "wd", req.keyword);
        }
        if (req.voiceCfg != null) {
            // The voice config is turned into a JSON object by Gson, and only its primitive
            // members (strings, numbers, booleans) become parameters; nested objects and arrays
            // are dropped.
            JsonObject cfg = new Gson().toJsonTree(req.voiceCfg).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : cfg.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    append(url, e.getKey(), e.getValue().getAsString());
                }
            }
        }
        try {
            String reply = AccountClient.httpGet(url.toString(), hub.getHeaders(context, false));
            MovieTagParser parser = new MovieTagParser();
            List<VodMovie> movies = parser.parse(reply, req);
            if (movies == null) {
                movies = new ArrayList<>();
            }
            // The second figure counts movies up to and including this page: page 3, limit 20 and
            // 15 movies give 40 + 15 = 55; a null parse counts as 0 movies, giving 40.
            req.setTotal(parser.getTotalCount(), (page - 1) * limit + movies.size());
            return movies;
        } catch (IOException e) {
            MLog.e(TAG, "movies not loaded: " + e);
            // On IO failure the caller gets an empty list, never null, and the request's totals
            // are left unchanged.
            return new ArrayList<>();
        }
    }

    /**
     * Stores the request's movies under its query key (x|y), for the rows screen.
     */
    public void scanTagMovies(AccountClient hub, Context context, MovieScanRequest req) {
        // A failed fetch still reaches saveMovies, with an empty list under the key.
        VodTagDBMgr.Ins().saveMovies(req.buildQueryKey(), scanMovies(hub, context, req));
    }

    /**
     * Stores the topics of a kind, each topic's movies under its query key "topicId|name".
     */
    public void scanTopics(AccountClient hub, Context context, String kindName, String typeId) {
        try {
            // The type id is URL-encoded as UTF-8 before it goes into the query.
            String reply = AccountClient.httpGet(HostUtil.Ins().getCurDataHost() + "/api/topics?type_id="
                    + URLEncoder.encode(typeId, StandardCharsets.UTF_8), hub.getHeaders(context, false));
            // A LinkedHashMap keeps the topics in the order each one's first movie appears in the
            // reply.
            Map<String, List<VodMovie>> byKey = new LinkedHashMap<>();
            for (VodMovie movie : TopicMovieTagParser.parse(reply, new MovieScanRequest())) {
                byKey.computeIfAbsent(movie.getQueryKey(), k -> new ArrayList<>()).add(movie);
            }
            List<VodTopic> topics = new ArrayList<>();
            for (Map.Entry<String, List<VodMovie>> e : byKey.entrySet()) {
                VodTagDBMgr.Ins().saveMovies(e.getKey(), e.getValue());
                // Splits at the first '|': "12|Best of" gives id "12" and name "Best of". A key
                // with no '|' makes indexOf return -1 and substring(0, -1) throw, and the
                // IOException catch does not handle that.
                int bar = e.getKey().indexOf('|');
                topics.add(new VodTopic(e.getKey().substring(0, bar), e.getKey().substring(bar + 1)));
            }
            // The kind's topic list is written only after every topic's movies have been saved.
            VodTagDBMgr.Ins().saveVodTopics(kindName, topics);
        } catch (IOException e) {
            MLog.e(TAG, "topics not loaded: " + e);
        }
    }

    /**
     * Key and value are each form-encoded as UTF-8, so spaces become '+': "wd" and "a b" add
     * "&wd=a+b".
     */
    private static void append(StringBuilder url, String key, String value) {
        url.append('&').append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
}
