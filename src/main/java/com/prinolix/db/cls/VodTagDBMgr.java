/*
 * SQLite store for VOD data in three tables. Kinds are keyed by type id; movies are stored as
 * serialized blobs, grouped by a query key and ordered by pos; topics are grouped by remarks and
 * have their own order. Every save deletes its whole group and reinserts it inside one
 * transaction, so the stored group is either the old list or the new one. History and favourites
 * are two such movie groups whose keys come from MovieScanRequest. putMovieFirst reads, edits and
 * rewrites a group to move one movie to the front.
 */
package com.prinolix.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.db.datas.VodTopic;
import com.utils.AppMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import requests.MovieScanRequest;

/**
 * The local VOD database: the kinds that the server serves.
 */
public class VodTagDBMgr extends SQLiteOpenHelper {
    /**
     * The file name is passed to the helper with schema version 1.
     */
    private static final String DB_NAME = "vod_tags.db";
    private static VodTagDBMgr instance;

    /**
     * Created lazily from the application context on first call. The method is synchronized so
     * that concurrent first calls still build only one helper.
     */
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
        // type_id is the primary key, so a repeated id in a saved list fails that insert: insert
        // returns -1 and the first row stays.
        db.execSQL("CREATE TABLE kind (type_id TEXT PRIMARY KEY, name TEXT, classes TEXT,"
                + " class_trans TEXT, areas TEXT, area_trans TEXT, langs TEXT, lang_trans TEXT)");
        // This table has no key, so one query key can hold any number of rows, kept in order by
        // pos.
        db.execSQL("CREATE TABLE tag_movie (query_key TEXT, pos INTEGER, movie BLOB)");
        db.execSQL("CREATE TABLE vod_topic (topic_id TEXT, name TEXT, remarks TEXT, pos INTEGER)");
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
            // Clearing every row first makes this a full replace; an empty list leaves the table
            // empty.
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
            // Without this mark, endTransaction rolls back, so an exception during the inserts
            // keeps the old kinds.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored kind of this type id, or null.
     */
    public VodKind queryKindForTypeId(String typeId) {
        // At most one row matches because type_id is the primary key. A null typeId throws, since
        // selection arguments can't bind null.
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

    /**
     * Replaces the movies stored under this query key with these, in order.
     */
    public void saveMovies(String queryKey, List<VodMovie> movies) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only this key's rows are cleared; other groups are untouched.
            db.delete("tag_movie", "query_key = ?", new String[] { queryKey });
            for (int i = 0; i < movies.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("query_key", queryKey);
                // pos is the list index, which queryMovies orders by to give back the same order.
                values.put("pos", i);
                // toBytes throws for a movie that can't be serialized. The exception skips
                // setTransactionSuccessful, so the old group is kept.
                values.put("movie", toBytes(movies.get(i)));
                db.insert("tag_movie", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The movies stored under this query key; empty, never null.
     */
    public List<VodMovie> queryMovies(String queryKey) {
        // A limit of -1 means no limit in SQLite, so this reads the whole group.
        return queryMovies(queryKey, 0, -1);
    }

    public List<VodMovie> queryMovies(String queryKey, int offset, int limit) {
        List<VodMovie> movies = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("tag_movie", new String[] { "movie" },
                "query_key = ?", new String[] { queryKey }, null, null, "pos",
                offset + "," + limit)) {
            while (c.moveToNext()) {
                // Rows that no longer deserialize are skipped, so the result can be shorter than
                // the row count.
                VodMovie movie = fromBytes(c.getBlob(0));
                if (movie != null) {
                    movies.add(movie);
                }
            }
        }
        return movies;
    }

    /**
     * Replaces the topics of this kind with these, in order.
     */
    public void saveVodTopics(String remarks, List<VodTopic> topics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the topics with these remarks are replaced.
            db.delete("vod_topic", "remarks = ?", new String[] { remarks });
            for (int i = 0; i < topics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("topic_id", topics.get(i).getTopicId());
                values.put("name", topics.get(i).getName());
                values.put("remarks", remarks);
                values.put("pos", i);
                db.insert("vod_topic", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<VodTopic> queryVodTopicsForReMarks(String remarks) {
        List<VodTopic> topics = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("vod_topic", new String[] { "topic_id", "name" },
                "remarks = ?", new String[] { remarks }, null, null, "pos")) {
            while (c.moveToNext()) {
                // Rows come back ordered by pos, the index they had when saved.
                topics.add(new VodTopic(c.getString(0), c.getString(1)));
            }
        }
        return topics;
    }

    /**
     * The played movies (stored under the history query key) marked with this kind's name, in
     * history order, at most limit.
     */
    public List<VodMovie> queryHistoryMoviesReMarks(String kindName, int limit) {
        List<VodMovie> movies = new ArrayList<>();
        // The whole history is read and deserialized, then filtered in memory.
        for (VodMovie movie : queryMovies(new MovieScanRequest().historyQueryKey(AppMain.ctx()))) {
            String reMarks = movie.getReMarks();
            // Wrapping both sides in commas makes this a whole-item match. For example, reMarks
            // "A,Ab" becomes ",A,Ab,", which contains ",Ab," for kindName Ab but not ",B," for B.
            // Once limit is reached, the loop keeps running but adds nothing more.
            if (movies.size() < limit && reMarks != null && ("," + reMarks + ",").contains("," + kindName + ",")) {
                movies.add(movie);
            }
        }
        return movies;
    }

    public List<VodMovie> queryHistoryMovies() {
        return queryMovies(new MovieScanRequest().historyQueryKey(AppMain.ctx()));
    }

    public List<VodMovie> queryFavMovies() {
        return queryMovies(new MovieScanRequest().favQueryKey(AppMain.ctx()));
    }

    /**
     * Puts the movie first under this query key (history or favourites), or only removes it.
     */
    public synchronized void putMovieFirst(String queryKey, VodMovie movie, boolean add) {
        List<VodMovie> movies = queryMovies(queryKey);
        // Walking backwards lets remove(i) run without skipping the next element. Every copy with
        // the same vodId is removed, not just the first.
        for (int i = movies.size() - 1; i >= 0; i--) {
            if (movies.get(i).getVodId() == movie.getVodId()) {
                movies.remove(i);
            }
        }
        // With add false, the movie is only taken out, and the group is rewritten without it.
        if (add) {
            // This tags the caller's movie object with its group key before it is stored.
            movie.setQueryKey(queryKey);
            // Index 0 puts the movie first: history [B, A, C] with A played again becomes [A, B,
            // C].
            movies.add(0, movie);
        }
        saveMovies(queryKey, movies);
    }

    public boolean hasMovie(String queryKey, int vodId) {
        // A linear scan that deserializes the whole group on each call.
        for (VodMovie movie : queryMovies(queryKey)) {
            if (movie.getVodId() == vodId) {
                return true;
            }
        }
        return false;
    }

    private static byte[] toBytes(VodMovie movie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(movie);
        } catch (IOException e) {
            // Wrapped as an unchecked exception; inside saveMovies it still aborts the
            // transaction.
            throw new IllegalArgumentException(e);
        }
        return bytes.toByteArray();
    }

    private static VodMovie fromBytes(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The cast fails for a stored object of another class. That failure and any read error
            // give null, which queryMovies skips.
            return (VodMovie) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
