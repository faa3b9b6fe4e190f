package com.prinolix.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinolix.db.datas.VodKind;
import com.utils.AppMain;

import java.util.List;

/**
 * The local VOD database: the kinds that the server serves.
 */
public class VodTagDBMgr extends SQLiteOpenHelper {
    private static final String DB_NAME = "vod_tags.db";
    private static VodTagDBMgr instance;

    public static synchronized VodTagDBMgr Ins() {
        if (instance == null) {
            instance = new VodTagDBMgr(AppMain.ctx());
        }
        return instance;
    }

    private VodTagDBMgr(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kind (type_id TEXT PRIMARY KEY, name TEXT, classes TEXT,"
                + " class_trans TEXT, areas TEXT, area_trans TEXT, langs TEXT, lang_trans TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored kinds with these.
     */
    public void saveKinds(List<VodKind> kinds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("kind", null, null);
            for (VodKind kind : kinds) {
                ContentValues values = new ContentValues();
                values.put("type_id", kind.getTypeId());
                values.put("name", kind.getName());
                values.put("classes", kind.getClasses());
                values.put("class_trans", kind.getClassTrans());
                values.put("areas", kind.getAreas());
                values.put("area_trans", kind.getAreaTrans());
                values.put("langs", kind.getLangs());
                values.put("lang_trans", kind.getLangTrans());
                db.insert("kind", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored kind of this type id, or null.
     */
    public VodKind queryKindForTypeId(String typeId) {
        try (Cursor c = getReadableDatabase().query("kind", null, "type_id = ?",
                new String[] { typeId }, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            VodKind kind = new VodKind();
            kind.setTypeId(c.getString(c.getColumnIndexOrThrow("type_id")));
            kind.setName(c.getString(c.getColumnIndexOrThrow("name")));
            kind.setClasses(c.getString(c.getColumnIndexOrThrow("classes")));
            kind.setClassTrans(c.getString(c.getColumnIndexOrThrow("class_trans")));
            kind.setAreas(c.getString(c.getColumnIndexOrThrow("areas")));
            kind.setAreaTrans(c.getString(c.getColumnIndexOrThrow("area_trans")));
            kind.setLangs(c.getString(c.getColumnIndexOrThrow("langs")));
            kind.setLangTrans(c.getString(c.getColumnIndexOrThrow("lang_trans")));
            return kind;
        }
    }
}
