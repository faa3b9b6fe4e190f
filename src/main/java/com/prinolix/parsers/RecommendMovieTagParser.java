/*
 * Splits one recommendation response into movies tagged for several sections. It first builds a
 * map from each type id, and from the Cantonese language value and four class values, to a query
 * key produced by MovieScanRequest with y set to the recommend tag and x set to the section name.
 * Each parsed movie then yields a copy for every special value its language or class contains,
 * followed by the movie itself under its type id's key. req is left modified, with x holding the
 * classics name.
 */
package com.prinolix.parsers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.JsonHelper;
import com.prinolix.db.datas.VodMovie;

import java.util.ArrayList;
import java.util.List;

import requests.MovieScanRequest;

import utils.ObjectCopier;

public class RecommendMovieTagParser {
	private static final String TAG = "RecommendMovieTagParser";

	public static List<VodMovie> parse(Context ctx, String newData, MovieScanRequest req) {
		if (TextUtils.isEmpty(newData)) {
			return null;
		}
		Resources res = ctx.getResources();

		String[] typeIds = res.getStringArray(R.array.type_ids);
		String[] typeNameColl = res.getStringArray(R.array.type_name_coll);
		req.y = res.getString(R.string.tag_recommend);

		// json xy
		ArrayMap<String, String> queryKeys = new ArrayMap<>();

		int length = typeIds.length;
		// Each type id maps to the key built from its type_name_coll entry at the same index.
		for (int i = 0; i < length; i++) {
			req.x = typeNameColl[i];
			String queryKey = req.buildQueryKey();
			queryKeys.put(typeIds[i], queryKey);
		}

		String cantoneseLang = res.getString(R.string.lang_value_cantonese);
		String documentaryClass = res.getString(R.string.class_value_documentary);
		String kidsClass = res.getString(R.string.class_value_kids);
		String musicClass = res.getString(R.string.class_value_music);
		String classicsClass = res.getString(R.string.class_value_classics);

		req.x = res.getString(R.string.kind_cantonese);
		String queryKey = req.buildQueryKey();
		queryKeys.put(cantoneseLang, queryKey);

		req.x = res.getString(R.string.kind_documentary);
		queryKey = req.buildQueryKey();
		queryKeys.put(documentaryClass, queryKey);

		req.x = res.getString(R.string.kind_kids);
		queryKey = req.buildQueryKey();
		queryKeys.put(kidsClass, queryKey);

		req.x = res.getString(R.string.kind_music);
		queryKey = req.buildQueryKey();
		queryKeys.put(musicClass, queryKey);

		req.x = res.getString(R.string.kind_classics);
		queryKey = req.buildQueryKey();
		queryKeys.put(classicsClass, queryKey);

		JsonObject root = JsonHelper.getAsObject(newData);
		JsonObject data = JsonHelper.getAsObject(root, "data");
		JsonArray movieJsonArr = JsonHelper.getAsArray(data, "data_list");
		int movieCount = movieJsonArr == null ? 0 : movieJsonArr.size();

		List<VodMovie> vodMovies = new ArrayList<>(movieCount);

		// Movies are parsed without a key; a key is attached afterwards for each section.
		queryKey = null;
		for (int i = 0; i < movieCount; i++) {
			JsonElement item = movieJsonArr.get(i);
			VodMovie vodMovie = MovieTagParser.parseMovie(item, queryKey);
			if (vodMovie != null) {
				// 分析类型获得x
				String lang = vodMovie.getLang();
				// Matches are substring tests, so a movie can land in several sections. A movie
				// whose class contains both the documentary and kids values and whose type id is
				// mapped appears three times, with the copies first.
				if ((!TextUtils.isEmpty(lang)) && (lang.contains(cantoneseLang))) {
					vodMovies.add(copy(vodMovie, queryKeys.get(cantoneseLang)));
				}

				// 分类
				String vClass = vodMovie.getVClass();
				if (!TextUtils.isEmpty(vClass)) {
					if (vClass.contains(documentaryClass)) {
						vodMovies.add(copy(vodMovie, queryKeys.get(documentaryClass)));
					}

					if (vClass.contains(kidsClass)) {
						vodMovies.add(copy(vodMovie, queryKeys.get(kidsClass)));
					}

					if (vClass.contains(musicClass)) {
						vodMovies.add(copy(vodMovie, queryKeys.get(musicClass)));
					}

					if (vClass.contains(classicsClass)) {
						vodMovies.add(copy(vodMovie, queryKeys.get(classicsClass)));
					}
				}

				// The movie itself is kept only when its type id has a key; otherwise only the
				// copies added above remain.
				String typeId = vodMovie.getTypeId();
				queryKey = queryKeys.get(typeId);
				if (!TextUtils.isEmpty(queryKey)) {
					vodMovie.setQueryKey(queryKey);
					vodMovies.add(vodMovie);
				}
			}
		}

		return vodMovies;
	}

	/**
	 * Returns ObjectCopier.copy of src with its query key set to the given section key.
	 */
	public static VodMovie copy(VodMovie src, String queryKey) {
		VodMovie cp = (VodMovie) ObjectCopier.copy(src);
		cp.setQueryKey(queryKey);
		return cp;
	}
}
