/*
 * Holds one movie query's key, filters and paging state. reset prepares it for a new query, and
 * putParam collects filter values in insertion order. pageNo and pageLimit reduce the aliased
 * paging fields to single values, and setTotal writes the page count back into every alias. The
 * fav and history keys set x and y and store the key built from them.
 */
package requests;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One movie query. x and y are its two tags; the query key built from them names the movies that
 * a reply to the query stores. The screens name the paging fields differently (currentPage, page,
 * pageNum; lastPage, pageCount, maxPage, totalPages; pageLimit, limit, pageSize); the scanner
 * reads and sets them all.
 */
public class MovieScanRequest {
    public String queryKey;
    public String x;
    public String y;

    public String pageName, pageId, pageCode;
    public boolean enabled, pagingEnabled, searchEnabled;
    public int pageLimit, limit, pageSize, offset;
    public int currentPage, page, pageNum;
    public int lastPage, pageCount, maxPage, totalPages;
    public int totalCount, itemCount;
    public int sortType, movieType, mode, queryMode, o;
    /** Keyword, its kind (1 CJK, 2 latin) and whether it is set. */
    public String keyword;
    public int keywordKind;
    public boolean keywordSet, refresh;
    public String language;
    public Object voiceCfg;
    /**
     * Ordered by first insertion, each key holding distinct values.
     */
    public Map<String, List<String>> params = new LinkedHashMap<>();

    public void reset() {
        // Only the paging position, totals, keyword, flags and params are reset; the page size,
        // sort and mode fields keep their values.
        currentPage = page = pageNum = 1;
        lastPage = pageCount = maxPage = totalPages = 0;
        totalCount = itemCount = offset = 0;
        keyword = null;
        keywordSet = refresh = false;
        params.clear();
    }

    /**
     * Adds a filter value; an empty value filters nothing.
     */
    public void putParam(String key, String value) {
        // A null key, a null value or an empty value is ignored.
        if (key == null || value == null || value.isEmpty()) {
            return;
        }
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        // A repeated value is dropped, so each filter value appears once.
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public int pageNo() {
        // Takes the largest alias, at least 1; for example, currentPage 1 and page 3 give 3.
        return Math.max(1, Math.max(currentPage, Math.max(page, pageNum)));
    }

    public int pageLimit() {
        // The first positive size alias wins, and 20 is used when none is set.
        return pageLimit > 0 ? pageLimit : limit > 0 ? limit : pageSize > 0 ? pageSize : 20;
    }

    /**
     * Sets the totals of a reply: the whole count, the count loaded so far and the last page.
     */
    public void setTotal(int total, int loaded) {
        totalCount = total;
        itemCount = loaded;
        // Ceiling division: total 45 with limit 20 gives 3 pages, and total 0 gives 0.
        int pages = (total + pageLimit() - 1) / pageLimit();
        lastPage = pageCount = maxPage = totalPages = pages;
    }

    public String buildQueryKey() {
        // String concatenation writes a null part as "null".
        return x + "|" + y;
    }

    public String favQueryKey(Context context) {
        // Overwrites x and y and stores the key, so the request now names the favourites of this
        // package.
        x = "fav";
        y = context.getPackageName();
        return queryKey = buildQueryKey();
    }

    public String historyQueryKey(Context context) {
        // Overwrites x and y and stores the key, so the request now names this package's history.
        x = "history";
        y = context.getPackageName();
        return queryKey = buildQueryKey();
    }
}
