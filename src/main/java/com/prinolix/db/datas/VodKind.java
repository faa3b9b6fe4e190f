/*
 * Serializable description of a VOD kind. It holds identity fields, display fields (UI name,
 * status, layout type, background and icon resources), the comma-separated filter lists, and a map
 * of extra query parameters. restoreGroupParamsToCfg copies that map into a MovieScanRequest, so a
 * kind with filters set turns into a narrowed query. VodTagDBMgr stores only the type id, name and
 * the six list columns, so the other fields are lost on a round trip through the database. The
 * presenter is transient and comes back null after deserialization.
 */
package com.prinolix.db.datas;

import android.text.TextUtils;

import androidx.leanback.widget.Presenter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import requests.MovieScanRequest;

/**
 * A VOD kind: a top-level type from the server, or a filter value (child class, area, language,
 * year) under one. Its movies are the ones whose jsonFieldName field holds jsonFieldValue, narrowed
 * by the group params. Class, area and language lists are kept as comma-separated text, as stored.
 */
public class VodKind implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized kinds readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String typeId;
    private String name;
    /**
     * The shown name, kept apart from name, which equals and the database use.
     */
    private String uiName;
    /**
     * Status is not part of equality, so kinds that differ only in status are equal.
     */
    private int status;
    private int contentLayoutType;
    private String jsonFieldName;
    private String jsonFieldValue;
    private boolean noWithChild;
    /**
     * Final and created with the object, so it is never null; only addOrDelGroupParams changes it.
     */
    private final HashMap<String, String> groupParams = new HashMap<>();
    private String classes;
    private String classTrans;
    private String areas;
    private String areaTrans;
    private String langs;
    private String langTrans;
    private transient Presenter presenter;
    /**
     * Resource ids default to 0 when unset.
     */
    private int bgResId;
    private int iconResId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * How the mode-1 screen fills its rows for this kind (4: the live channel rows).
     */
    public int getContentLayoutType() {
        return contentLayoutType;
    }

    public void setContentLayoutType(int contentLayoutType) {
        this.contentLayoutType = contentLayoutType;
    }

    public String getJsonFieldName() {
        return jsonFieldName;
    }

    public void setJsonFieldName(String jsonFieldName) {
        this.jsonFieldName = jsonFieldName;
    }

    public String getJsonFieldValue() {
        return jsonFieldValue;
    }

    public void setJsonFieldValue(String jsonFieldValue) {
        this.jsonFieldValue = jsonFieldValue;
    }

    public void setNoWithChild(boolean noWithChild) {
        this.noWithChild = noWithChild;
    }

    public boolean isNoWithChild() {
        return noWithChild;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    /**
     * Adds the group params to the request's filters.
     */
    public void restoreGroupParamsToCfg(MovieScanRequest req) {
        for (Map.Entry<String, String> e : groupParams.entrySet()) {
            // HashMap iteration order is unspecified, so the params are added in no fixed order.
            req.putParam(e.getKey(), e.getValue());
        }
    }

    /**
     * Sets the group param, or removes it when the value is null.
     */
    public void addOrDelGroupParams(String key, String val) {
        // Passing null clears a filter; an empty string is kept as a real value.
        if (val == null) {
            groupParams.remove(key);
        } else {
            groupParams.put(key, val);
        }
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getClassTrans() {
        return classTrans;
    }

    public void setClassTrans(String classTrans) {
        this.classTrans = classTrans;
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public String getAreaTrans() {
        return areaTrans;
    }

    public void setAreaTrans(String areaTrans) {
        this.areaTrans = areaTrans;
    }

    public String getLangs() {
        return langs;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public String getLangTrans() {
        return langTrans;
    }

    public void setLangTrans(String langTrans) {
        this.langTrans = langTrans;
    }

    public String[] makeClassNames() {
        return split(classes);
    }

    public String[] makeClassNameTrans() {
        return split(classTrans);
    }

    public String[] makeAreas() {
        return split(areas);
    }

    public String[] makeAreaTrans() {
        return split(areaTrans);
    }

    public String[] makeLangs() {
        return split(langs);
    }

    public String[] makeLangTrans() {
        return split(langTrans);
    }

    private static String[] split(String csv) {
        // Null or empty text gives null rather than an empty array, so callers must check for
        // null. "a,b" gives [a, b], and String.split drops trailing empty items, so "a,b," gives
        // the same two.
        return TextUtils.isEmpty(csv) ? null : csv.split(",");
    }

    /**
     * Two kinds are equal when they select the same movies: same type id, name, field, value and
     * group params, whatever their UI name or status.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VodKind)) {
            return false;
        }
        VodKind kind = (VodKind) obj;
        // groupParams are compared as maps, so the same keys and values match regardless of the
        // order they were added.
        return Objects.equals(typeId, kind.typeId) && Objects.equals(name, kind.name)
                && Objects.equals(jsonFieldName, kind.jsonFieldName)
                && Objects.equals(jsonFieldValue, kind.jsonFieldValue)
                && groupParams.equals(kind.groupParams);
    }

    @Override
    public int hashCode() {
        // groupParams is left out of the hash. Equal kinds still hash alike because they share the
        // four hashed fields, while kinds that differ only in params collide.
        return Objects.hash(typeId, name, jsonFieldName, jsonFieldValue);
    }
}
