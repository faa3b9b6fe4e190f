/*
 * Turns list responses shaped as data.data_list plus data.total_quantity into VodMovie objects.
 * parse stores the parsed list and the total on the instance for getVodMovies and getTotalCount,
 * and each call replaces the previous results. The static parseMovie and parseItemJsonArr are
 * shared with the recommend and topic parsers.
 */
package com.prinolix.parsers;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import requests.MovieScanRequest;

public class MovieTagParser extends AbsTagParser {
	private static final String TAG = "MovieTagParser";

	private int totalCount;
	private List<VodMovie> vodMovies;

	/**
	 * Maps one list item to a VodMovie tagged with queryKey. Any exception while reading, such as
	 * getAsJsonObject on an element that is not an object, makes the item return null instead of a
	 * partial movie.
	 */
	public static VodMovie parseMovie(JsonElement element, String queryKey) {
		VodMovie vodMovie = null;

		try {
			JsonObject item = element.getAsJsonObject();
			vodMovie = new VodMovie();
			// Title and source title both start as the trimmed name.
			String title = JsonHelper.getAsString(item, "name").trim();
			vodMovie.setTitle(title);
			vodMovie.setSrcTitle(title);
			vodMovie.setTypeId(String.valueOf(JsonHelper.getAsInt(item, "type_id_1")));
			vodMovie.setVodId(JsonHelper.getAsInt(item, "vod_id"));
			vodMovie.setVClass(JsonHelper.getAsString(item, "vod_class"));
			vodMovie.setVVersion(JsonHelper.getAsString(item, "vod_version"));
			vodMovie.setLang(JsonHelper.getAsString(item, "vod_lang"));
			vodMovie.setArea(JsonHelper.getAsString(item, "vod_area"));
			vodMovie.setImg(JsonHelper.getAsString(item, "vod_pic"));
			vodMovie.setBgImg(JsonHelper.getAsString(item, "vod_pic_thumb"));
			vodMovie.setHfImg(JsonHelper.getAsString(item, "vod_pic_slide"));
			vodMovie.setQueryKey(queryKey);
			vodMovie.setPlayPos(-1);
			vodMovie.setDirector(JsonHelper.getAsString(item, "vod_director"));
			vodMovie.setActor(JsonHelper.getAsString(item, "vod_actor"));
			vodMovie.setYear(JsonHelper.getAsString(item, "vod_year"));
			vodMovie.setScore(JsonHelper.getAsString(item, "vod_score"));
			vodMovie.setDesc(JsonHelper.getAsString(item, "vod_remarks"));
			vodMovie.setVideoNum(JsonHelper.getAsInt(item, "vod_serial"));
			vodMovie.setVideoTotal(JsonHelper.getAsInt(item, "vod_total"));
		} catch (Exception e) {
			return null;
		}

		return vodMovie;
	}

	/**
	 * Follows the same data.data_list path as parse but returns the raw array without reading the
	 * total.
	 */
	public static JsonArray parseItemJsonArr(String jsStr) {
		JsonObject root = JsonHelper.getAsObject(jsStr);
		JsonObject data = JsonHelper.getAsObject(root, "data");
		return JsonHelper.getAsArray(data, "data_list");
	}

	@Override
	public List<VodMovie> parse(String newData, MovieScanRequest req) {
		if (TextUtils.isEmpty(newData)) {
			return null;
		}

		JsonObject root = JsonHelper.getAsObject(newData);
		JsonObject data = JsonHelper.getAsObject(root, "data");
		JsonArray movieJsonArr = JsonHelper.getAsArray(data, "data_list");
		// The total comes from the response and is independent of how many items this page holds
		// or parse keeps.
		totalCount = JsonHelper.getAsInt(data, "total_quantity");
		int itemNums = movieJsonArr == null ? 0 : movieJsonArr.size();

		vodMovies = new ArrayList<>(itemNums);

		String queryKey = req.queryKey;
		// Every movie gets the request's query key; items that parseMovie rejects are dropped, so
		// the list can be shorter than data_list.
		for (int i = 0; i < itemNums; i++) {
			JsonElement item = movieJsonArr.get(i);
			VodMovie vodMovie = parseMovie(item, queryKey);
			if (vodMovie != null) {
				vodMovies.add(vodMovie);
			}
		}

		return vodMovies;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<VodMovie> getVodMovies() {
		return vodMovies;
	}

	@Override
	public void release() {}
}
