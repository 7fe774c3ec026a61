/*
 * Keeps favorite videos in one SQLite table keyed on vid and maps its rows back to Video objects.
 * Each public method opens the database through the helper and closes it before returning, so no
 * connection outlives a call. Reads go through query, which returns rows in rowid order.
 */
package com.talneria.videosongs.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talneria.videosongs.models.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite videos, kept in SQLite on the phone and keyed on vid. Callers make a store for each
 * use and keep none open, so each call closes the database again.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    private static final String TABLE = "favorites";

    /**
     * Schema version 1; onUpgrade does nothing, so a higher number alone leaves the existing table
     * as it is.
     */
    public FavoritesStore(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // vid is the primary key, so at most one row per vid can be stored; total_views is INTEGER
        // to hold the long count.
        db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT PRIMARY KEY, category_name TEXT, video_title TEXT, "
                + "video_url TEXT, video_id TEXT, video_thumbnail TEXT, video_duration TEXT, "
                + "video_description TEXT, video_type TEXT, total_views INTEGER, date_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** In the order they were added. */
    public List<Video> getAllFavorites() {
        // Null selection and arguments select every row.
        return query(null, null);
    }

    /**
     * Returns zero or one Video because vid is the primary key; callers test the size to learn
     * whether a video is a favorite.
     */
    public List<Video> getFavoritesById(String vid) {
        return query("vid = ?", new String[]{vid});
    }

    public void addFavorite(Video video) {
        ContentValues values = new ContentValues();
        values.put("vid", video.vid);
        values.put("category_name", video.category_name);
        values.put("video_title", video.video_title);
        values.put("video_url", video.video_url);
        values.put("video_id", video.video_id);
        values.put("video_thumbnail", video.video_thumbnail);
        values.put("video_duration", video.video_duration);
        values.put("video_description", video.video_description);
        values.put("video_type", video.video_type);
        values.put("total_views", video.total_views);
        values.put("date_time", video.date_time);
        // insert reports a failure such as a duplicate vid by returning -1 rather than throwing,
        // so adding a stored favorite again leaves its row unchanged.
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    public void removeFavorite(Video video) {
        // Deleting a vid that is not stored removes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "vid = ?", new String[]{video.vid});
        close();
    }

    private List<Video> query(String selection, String[] selectionArgs) {
        List<Video> videos = new ArrayList<>();
        // Ordering by rowid gives the rows in the order they were inserted.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                videos.add(new Video(
                        cursor.getString(cursor.getColumnIndexOrThrow("category_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("vid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_thumbnail")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_duration")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_description")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("total_views")),
                        cursor.getString(cursor.getColumnIndexOrThrow("date_time"))));
            }
        } finally {
            // Both closes sit in finally, so a failing column lookup still releases the cursor and
            // the database.
            cursor.close();
            close();
        }
        // An empty table gives an empty list, not null.
        return videos;
    }
}
