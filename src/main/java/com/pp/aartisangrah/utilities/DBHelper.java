/*
 * Owns the app's SQLite file, which holds three tables of TEXT columns with no keys or unique
 * constraints. Duplicates are kept out only by callers checking the if...Exists methods before
 * inserting. Rows in the gods and category-entry tables are only ever added, while a details row
 * can also be rewritten in place by updateGodCategoryDataDetails. Each read returns an open Cursor
 * over all columns for the caller to walk, and each query or write gets its database from the
 * helper at the time of the call.
 */
package com.pp.aartisangrah.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of everything fetched: the gods, each god's category entries, and each entry's
 * details (one row per data_id and god_id).
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The file is at version 1. onCreate runs only when the file does not exist yet, and a
        // higher version number would reach onUpgrade, which does nothing here.
        super(context, "aarti_sangrah.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The photo column is named god_image here, while GodItem calls the same value god_photo.
        // Code reading a Cursor must use the column name given here.
        db.execSQL("CREATE TABLE gods (god_id TEXT, god_name TEXT, god_image TEXT, god_details TEXT)");
        db.execSQL("CREATE TABLE god_category_data (data_id TEXT, category_id TEXT, god_id TEXT, data_title TEXT)");
        db.execSQL("CREATE TABLE god_category_data_details (data_id TEXT, god_id TEXT, data_title TEXT, data_text TEXT, "
                + "data_image TEXT, data_image_size TEXT, data_audio TEXT, data_audio_size TEXT, data_video TEXT, data_video_size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getAllGods() {
        return getReadableDatabase().query("gods", null, null, null, null, null, null);
    }

    /**
     * queryNumEntries counts the matching rows and the result is compared with zero, so any number
     * of duplicate rows still reads as present.
     */
    public boolean ifGodExists(String god_id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "gods", "god_id = ?", new String[]{god_id}) > 0;
    }

    public void insertGod(String god_id, String god_name, String god_image, String god_details) {
        ContentValues values = new ContentValues();
        values.put("god_id", god_id);
        values.put("god_name", god_name);
        values.put("god_image", god_image);
        values.put("god_details", god_details);
        // This method does no existence check of its own, so calling it twice with the same god_id
        // stores two rows. Callers test ifGodExists first.
        getWritableDatabase().insert("gods", null, values);
    }

    /**
     * Matches on both ids, so the same data_id under another god or category is a separate row.
     * The query has no ORDER BY, so rows come back in table order.
     */
    public Cursor getGodCategoriesData(String god_id, String category_id) {
        return getReadableDatabase().query("god_category_data", null, "god_id = ? AND category_id = ?",
                new String[]{god_id, category_id}, null, null, null);
    }

    /**
     * All three ids must match. For example, data_id "2" stored for god "1" does not count as
     * present when asked about god "2".
     */
    public boolean ifGodCategoryDataExists(String data_id, String category_id, String god_id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "god_category_data",
                "data_id = ? AND category_id = ? AND god_id = ?", new String[]{data_id, category_id, god_id}) > 0;
    }

    public void insertGodCategoryData(String data_id, String category_id, String god_id, String data_title) {
        ContentValues values = new ContentValues();
        values.put("data_id", data_id);
        values.put("category_id", category_id);
        values.put("god_id", god_id);
        values.put("data_title", data_title);
        getWritableDatabase().insert("god_category_data", null, values);
    }

    public Cursor getGodCategoriesDataDetails(String data_id, String god_id) {
        return getReadableDatabase().query("god_category_data_details", null, "data_id = ? AND god_id = ?",
                new String[]{data_id, god_id}, null, null, null);
    }

    /**
     * Keyed only on data_id and god_id, with no category, matching the query and update for this
     * table.
     */
    public boolean ifGodCategoryDataDetailExists(String data_id, String god_id) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "god_category_data_details",
                "data_id = ? AND god_id = ?", new String[]{data_id, god_id}) > 0;
    }

    public void insertGodCategoryDataDetails(String data_id, String god_id, String data_title, String data_text,
                                             String data_image, String data_image_size, String data_audio,
                                             String data_audio_size, String data_video, String data_video_size) {
        // Shares details() with the update below, so both write the same ten columns.
        getWritableDatabase().insert("god_category_data_details", null, details(data_id, god_id, data_title,
                data_text, data_image, data_image_size, data_audio, data_audio_size, data_video, data_video_size));
    }

    public void updateGodCategoryDataDetails(String data_id, String god_id, String data_title, String data_text,
                                             String data_image, String data_image_size, String data_audio,
                                             String data_audio_size, String data_video, String data_video_size) {
        // Rewrites every row that matches data_id and god_id. Both ids are written back with the
        // same values they were matched on.
        getWritableDatabase().update("god_category_data_details", details(data_id, god_id, data_title, data_text,
                data_image, data_image_size, data_audio, data_audio_size, data_video, data_video_size),
                "data_id = ? AND god_id = ?", new String[]{data_id, god_id});
    }

    /**
     * Builds the full column set for one details row. Each argument is put as given, and a null
     * argument stores SQL NULL.
     */
    private ContentValues details(String data_id, String god_id, String data_title, String data_text,
                                  String data_image, String data_image_size, String data_audio,
                                  String data_audio_size, String data_video, String data_video_size) {
        ContentValues values = new ContentValues();
        values.put("data_id", data_id);
        values.put("god_id", god_id);
        values.put("data_title", data_title);
        values.put("data_text", data_text);
        values.put("data_image", data_image);
        values.put("data_image_size", data_image_size);
        values.put("data_audio", data_audio);
        values.put("data_audio_size", data_audio_size);
        values.put("data_video", data_video);
        values.put("data_video_size", data_video_size);
        return values;
    }
}
