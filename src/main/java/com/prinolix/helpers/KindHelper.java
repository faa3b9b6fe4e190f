/*
 * Builds and holds category filter entries as VodKind objects. At init it reads parallel resource
 * arrays, looks each type id up through VodTagDBMgr, and turns every record found into a parent
 * kind that carries a JSON field name and value to filter on. For each parent it then caches child
 * class kinds, area kinds and language kinds, keyed by the parent's name after that name is
 * replaced with its type_name_coll entry, and it keeps one shared list of recent years. The get
 * methods read only these caches, so init must run first; until then, or for an unknown key, they
 * return empty lists built fresh through ObjectCopier.copy.
 */
package com.prinolix.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.ObjectCopier;

public class KindHelper {
    private static final String TAG = "KindHelper";
    /**
     * Shared instance created lazily by Ins(); release() sets it back to null, so the next Ins()
     * builds a fresh, empty helper that needs init again.
     */
    private static KindHelper instance;
    /**
     * Number of single-year entries; initYearCache adds one more "earlier" entry, so yearsCache
     * holds yearCount + 1 = 10 items, matching its initial capacity.
     */
    private final int yearCount = 9;
    /**
     * Parent kinds in type_ids order, holding only the ids for which the database returned a
     * record.
     */
    private List<VodKind> pVodKinds;
    private List<VodKind> yearsCache;
    /**
     * Child class kinds per parent, keyed by the parent's name; the area and language maps below
     * use the same key.
     */
    private ArrayMap<String, List<VodKind>> cKindCacheMap;
    private ArrayMap<String, List<VodKind>> areaCacheMap;
    private ArrayMap<String, List<VodKind>> langCacheMap;

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static KindHelper Ins() {
        if (instance == null) {
            synchronized (KindHelper.class) {
                if (instance == null) {
                    instance = new KindHelper();
                }
            }
        }

        return instance;
    }

    /**
     * All caches start empty, so getters called before init return empty lists.
     */
    public KindHelper() {
        cKindCacheMap = new ArrayMap<>();
        areaCacheMap = new ArrayMap<>();
        langCacheMap = new ArrayMap<>();
        yearsCache = new ArrayList<>(10);
        pVodKinds = new ArrayList<>();
    }

    /**
     * Rebuilds every cache from scratch; clearing first means a second call replaces the previous
     * results rather than appending to them.
     */
    public void init(Context context) {
        // 清空内存数据
        pVodKinds.clear();
        cKindCacheMap.clear();
        areaCacheMap.clear();
        langCacheMap.clear();
        yearsCache.clear();

        // 生成kinds
        Resources res = context.getResources();
        // type_ids, type_names and type_name_coll are read as parallel arrays indexed by the same
        // i, so the other two must be at least as long as type_ids or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] typeIds = res.getStringArray(R.array.type_ids);
        String[] typeNames = res.getStringArray(R.array.type_names);
        String[] typeNameColl = res.getStringArray(R.array.type_name_coll);
        int size = typeIds.length;
        VodKind kind;

        boolean noWithChild;
        String jsonFieldName;
        String jsonFieldValue;

        // Database names that switch a parent from type_id filtering to a language or class
        // filter; they are compared against the name the database returned.
        String cantoneseKind = res.getString(R.string.kind_cantonese);

        String documentaryKind = res.getString(R.string.kind_documentary);
        String kidsKind = res.getString(R.string.kind_kids);
        String musicKind = res.getString(R.string.kind_music);
        String classicsKind = res.getString(R.string.kind_classics);

        VodTagDBMgr dbMgr = VodTagDBMgr.Ins();
        String typeName;
        String queryVal;
        for (int i = 0; i < size; i++) {
            queryVal = typeIds[i];
            // A type id with no database record yields null and is skipped, so it gets no parent
            // kind and no caches.
            kind = dbMgr.queryKindForTypeId(queryVal);
            if (kind != null) {
                // The database name is kept before setName overwrites it, because the special-case
                // checks below compare against that original name, not the type_name_coll entry.
                typeName = kind.getName();
                kind.setName(typeNameColl[i]);
                kind.setUiName(typeNames[i]);
                // Every kind this class builds starts with status 2; ViewHolderHelper can later
                // change it through a view's tag.
                kind.setStatus(2);

                // Four special names filter on a non-type_id field. noWithChild is set only for
                // documentary, kids and classics. Music and classics also add a type_id group param.
                if (typeName.equals(cantoneseKind)) {
                    jsonFieldName = "vod_language";
                    jsonFieldValue = res.getString(R.string.lang_value_cantonese);

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                } else if (typeName.equals(documentaryKind)) {
                    jsonFieldName = "type_class";
                    jsonFieldValue = res.getString(R.string.class_value_documentary);
                    noWithChild = true;

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                    kind.setNoWithChild(noWithChild);
                } else if (typeName.equals(kidsKind)) {
                    jsonFieldName = "type_class";
                    jsonFieldValue = res.getString(R.string.class_value_kids);
                    noWithChild = true;

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                    kind.setNoWithChild(noWithChild);
                } else if (typeName.equals(musicKind)) {
                    jsonFieldName = "type_class";
                    jsonFieldValue = res.getString(R.string.class_value_music);
                    String mvTypeId = res.getString(R.string.type_id_mv);

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                    kind.addOrDelGroupParams("type_id", mvTypeId);
                } else if (typeName.equals(classicsKind)) {
                    jsonFieldName = "type_class";
                    jsonFieldValue = res.getString(R.string.class_value_classics);
                    noWithChild = true;
                    String classicsTypeId = res.getString(R.string.type_id_classics);

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                    kind.setNoWithChild(noWithChild);
                    kind.addOrDelGroupParams("type_id", classicsTypeId);
                } else {
                    // Any other parent filters on its own type id; for example, a kind with type
                    // id "5" gets field "type_id" and value "5".
                    jsonFieldName = "type_id";
                    jsonFieldValue = kind.getTypeId();

                    kind.setJsonFieldName(jsonFieldName);
                    kind.setJsonFieldValue(jsonFieldValue);
                }

                // The caches key on kind.getName(), which now holds type_name_coll[i], so
                // getCKinds, getAreaCache and getLangCache must be called with that collection
                // name.
                pVodKinds.add(kind);
                initCKindCache(context, kind, typeIds, typeNameColl);
                initAreaCache(context, kind);//地区
                initLangCache(context, kind);//语言
            }
        }

        // 初始化年份缓存
        initYearCache(context);
    }

    /**
     * Builds one child VodKind per class name of the parent and stores the list under the parent's
     * name, replacing any earlier list for that name. An absent class-name array gives an empty
     * list.
     */
    public void initCKindCache(Context context, VodKind kind, String[] typeIds, String[] typeNameColl) {
        int length = typeIds.length;
        List<VodKind> cKindsCache = new ArrayList<>();
        String[] classNames = kind.makeClassNames();
        String[] classNameTrans = kind.makeClassNameTrans();
        int ciSize = classNames == null ? 0 : classNames.length;
        int ctSize = classNameTrans == null ? 0 : classNameTrans.length;
        String name = kind.getName();

        // type name & ui name
        String cantoneseKind = context.getString(R.string.kind_cantonese);
        String documentaryKind = context.getString(R.string.kind_documentary);
        String kidsKind = context.getString(R.string.kind_kids);
        String musicKind = context.getString(R.string.kind_music);
        String classicsKind = context.getString(R.string.kind_classics);

        // For documentary/kids parents, each child's UI name has the parent's jsonFieldValue removed
        // and is trimmed. With a parent value "A", a child named "A B" shows "B".
        // init() matched them by their database name, which name no longer holds, so their filter
        // value tells them.
        String documentaryClass = context.getString(R.string.class_value_documentary);
        String kidsClass = context.getString(R.string.class_value_kids);
        boolean isClass = (documentaryClass.equals(kind.getJsonFieldValue()) || kidsClass.equals(kind.getJsonFieldValue()));
        String mvClass = context.getString(R.string.class_mv);
        String concertClass = context.getString(R.string.class_concert);
        String mvLiveClass = context.getString(R.string.class_mv_live);
        String concertLiveClass = context.getString(R.string.class_concert_live);
        String operaClass = context.getString(R.string.class_opera);
        String operaTypeId = context.getString(R.string.type_id_opera);

        // Branches are tried in order and the first match sets the filter; a name matching none
        // keeps type_class with the class name as its value unless the type_name_coll search below
        // finds it.
        for (int i = 0; i < ciSize; i++) {
            VodKind cKind = new VodKind();
            String className = classNames[i];

            boolean setGroupParam = false;
            String jsonFieldName = "type_class";
            String jsonFieldValue = className; // 默认字段值 == 类型名
            String jsonGroupParamValue = null;

            // Child names equal to one of the five special parent names reuse that parent's filter
            // value, so choosing such a child filters the same way as choosing the parent.
            if (className.equals(cantoneseKind)) {
                jsonFieldName = "vod_language";
                jsonFieldValue = context.getString(R.string.lang_value_cantonese);
            } else if (className.equals(documentaryKind)) {
                jsonFieldValue = context.getString(R.string.class_value_documentary);
            } else if (className.equals(kidsKind)) {
                jsonFieldValue = context.getString(R.string.class_value_kids);
            } else if (className.equals(musicKind)) {
                jsonFieldValue = context.getString(R.string.class_value_music);
            } else if (className.equals(classicsKind)) {
                jsonFieldValue = context.getString(R.string.class_value_classics);
            } else if (className.equals(mvClass) || className.equals(mvLiveClass)) {
                jsonGroupParamValue = context.getString(R.string.type_id_mv);
                setGroupParam = true;
            } else if (className.equals(concertClass) || className.equals(concertLiveClass)) {
                jsonGroupParamValue = context.getString(R.string.type_id_concert);
                setGroupParam = true;
            } else if (className.equals(operaClass)) {
                jsonFieldName = "type_id";
                jsonFieldValue = operaTypeId;
            } else {
                // 类型名换成类型id
                for (int j = 0; j < length; j++) {
                    if (typeNameColl[j].equals(className)) {
                        jsonFieldName = "type_id";
                        jsonFieldValue = typeIds[j];
                        break;
                    }
                }
            }

            // Only the MV and concert branches attach a group parameter; jsonGroupParamValue is
            // null in every other case.
            if (setGroupParam) {
                cKind.addOrDelGroupParams("type_id", jsonGroupParamValue);
            }

            cKind.setStatus(2);
            cKind.setName(className);
            // A translation array shorter than the class names falls back to the raw class name
            // for the remaining UI names.
            cKind.setUiName(i < ctSize ? classNameTrans[i] : className);

            if (isClass) {
                cKind.setUiName(cKind.getUiName().replace(kind.getJsonFieldValue(), "").trim());
            }

            cKind.setJsonFieldName(jsonFieldName);
            cKind.setJsonFieldValue(jsonFieldValue);

            cKindsCache.add(cKind);
        }
        cKindCacheMap.put(name, cKindsCache);
    }

    /**
     * Returns true only for a non-null kind that pVodKinds contains, as decided by VodKind.equals;
     * kinds built for the child, area, language or year caches are not in that list.
     */
    public boolean kindFromSer(VodKind kind) {
        return kind != null && pVodKinds.contains(kind);
    }

    /**
     * Builds a new list on each call by passing every parent through ObjectCopier.copy, so adding
     * or removing items in the result leaves pVodKinds unchanged.
     */
    public List<VodKind> getPKinds() {
        int size = pVodKinds.size();
        List<VodKind> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            VodKind cloned = (VodKind) ObjectCopier.copy(pVodKinds.get(i));
            list.add(cloned);
        }

        return list;
    }

    /**
     * A null or empty name, or one with no cached entry, yields an empty list rather than null;
     * otherwise each cached child is passed through ObjectCopier.copy into a new list.
     */
    public List<VodKind> getCKinds(String pTypeName) {
        List<VodKind> cKindsCache = TextUtils.isEmpty(pTypeName) ? null : cKindCacheMap.get(pTypeName);
        if (cKindsCache == null) {
            cKindsCache = new ArrayList<>();
        }

        int cKindSize = cKindsCache.size();
        List<VodKind> vList = new ArrayList<>(cKindSize);
        for (int i = 0; i < cKindSize; i++) {
            VodKind cloned = (VodKind) ObjectCopier.copy(cKindsCache.get(i));
            vList.add(cloned);
        }

        return vList;
    }

    /**
     * Same lookup as getCKinds, run against the language cache and keyed by parent name.
     */
    public List<VodKind> getLangCache(String langKey) {
        List<VodKind> langCache = TextUtils.isEmpty(langKey) ? null : langCacheMap.get(langKey);
        if (langCache == null) {
            langCache = new ArrayList<>();
        }

        int size = langCache.size();
        List<VodKind> vList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            VodKind cloned = (VodKind) ObjectCopier.copy(langCache.get(i));
            vList.add(cloned);
        }

        return vList;
    }

    /**
     * Clears and nulls only the child-class map and drops the shared instance; the other caches
     * stay on this object, and the next Ins() returns a new helper that needs init before use.
     */
    public void release() {
        cKindCacheMap.clear();
        cKindCacheMap = null;
        instance = null;
    }

    /**
     * Each area kind filters on field "area" with its own name as value, and its UI name comes
     * from the translation at the same index when one exists.
     */
    public void initAreaCache(Context context, VodKind kind) {
        String[] areaNames = kind.makeAreas();
        String[] areaNameTrans = kind.makeAreaTrans();
        int numsSize = areaNames == null ? 0 : areaNames.length;
        int nTransSize = areaNameTrans == null ? 0 : areaNameTrans.length;

        List<VodKind> areaCache = new ArrayList<>(numsSize);
        for (int i = 0; i < numsSize; i++) {
            VodKind areaKind = new VodKind();
            areaKind.setName(areaNames[i]);
            areaKind.setUiName(i < nTransSize ? areaNameTrans[i] : areaKind.getName());
            areaKind.setJsonFieldName("area");
            areaKind.setJsonFieldValue(areaKind.getName());
            areaKind.setStatus(2);

            areaCache.add(areaKind);
        }

        areaCacheMap.put(kind.getName(), areaCache);
    }

    /**
     * Builds language kinds the same way as areas, filtering on field "vod_language"; a parent
     * with no language list still gets an empty list under its name.
     */
    public void initLangCache(Context context, VodKind kind) {
        String[] langNames = kind.makeLangs();
        String[] langNameTrans = kind.makeLangTrans();
        int numsSize = langNames == null ? 0 : langNames.length;
        int nTransSize = langNameTrans == null ? 0 : langNameTrans.length;

        List<VodKind> langCache = new ArrayList<>(numsSize);
        for (int i = 0; i < numsSize; i++) {
            VodKind langKind = new VodKind();
            langKind.setName(langNames[i]);
            langKind.setUiName(i < nTransSize ? langNameTrans[i] : langKind.getName());
            langKind.setJsonFieldName("vod_language");
            langKind.setJsonFieldValue(langKind.getName());
            langKind.setStatus(2);

            langCache.add(langKind);
        }

        langCacheMap.put(kind.getName(), langCache);
    }

    /**
     * Appends nine years counting down from the current calendar year, then an "earlier" entry.
     * With current year Y the values are Y, Y-1, ... Y-8, and the earlier entry filters on field
     * "earlier_year" with value Y-8. It does not clear yearsCache itself; init does that first.
     */
    public void initYearCache(Context context) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String yStr;
        VodKind kind;
        for (int i = 0; i < yearCount; i++) {
            yStr = String.valueOf(year - i);
            kind = new VodKind();
            kind.setName(yStr);
            kind.setUiName(yStr);
            kind.setJsonFieldName("year");
            kind.setJsonFieldValue(yStr);
            kind.setStatus(2);
            this.yearsCache.add(kind);
        }

        String earlier = context.getString(R.string.kind_earlier);
        kind = new VodKind();
        kind.setName(earlier);
        kind.setUiName(earlier);
        kind.setJsonFieldName("earlier_year");
        // Index yearCount - 1 is the oldest year only when the list was empty before this call,
        // which init ensures by clearing it.
        kind.setJsonFieldValue(this.yearsCache.get(yearCount - 1).getJsonFieldValue());
        kind.setStatus(2);
        this.yearsCache.add(kind);
    }

    /**
     * Returns a new list of ObjectCopier.copy results, which stays empty until init has run.
     */
    public List<VodKind> getYearsCache() {
        int size = this.yearsCache.size();
        List<VodKind> vList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            VodKind cloned = (VodKind) ObjectCopier.copy(this.yearsCache.get(i));
            vList.add(cloned);
        }

        return vList;
    }

    /**
     * Same lookup as getCKinds, run against the area cache.
     */
    public List<VodKind> getAreaCache(String areaKey) {
        List<VodKind> areasCache = TextUtils.isEmpty(areaKey) ? null : areaCacheMap.get(areaKey);
        if (areasCache == null) {
            areasCache = new ArrayList<>();
        }

        int size = areasCache.size();
        List<VodKind> vList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            VodKind cloned = (VodKind) ObjectCopier.copy(areasCache.get(i));
            vList.add(cloned);
        }

        return vList;
    }
}
