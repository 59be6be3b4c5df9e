/*
 * Serves the media authority in Robolectric tests from an in-memory SQLite database, so the code
 * under test reads rows that the tests add. A test calls install to register it, add to write each
 * file and its row, and shutdown to close the database. query and insert pick the table from the
 * uri's second path segment, images or video. delete, update and getType change nothing and return
 * 0 or null.
 */
package com.garteno.android.mediachoice.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of a test: the device's MediaStore, with its image and video rows in SQLite,
 * answering queries on content://media as the device does.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Created in onCreate and closed in shutdown; SQLiteDatabase.create(null) makes it in memory,
     * so each install starts with empty tables.
     */
    private SQLiteDatabase db;

    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a file of a few bytes into folder, the album, and adds its row to collection, as the
     * media scanner would; returns the row's uri.
     */
    public Uri add(Uri collection, File folder, String name, long dateAdded) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Files in one folder share a bucket id because the id hashes the lower-cased folder path;
        // two folders with the same name at different paths get different ids.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return insert(collection, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Table names match the second path segment of the image and video collection uris; the
        // columns are _id plus those that add fills.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        }
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(uri.getPathSegments().get(1));
        // A single row's uri has a fourth segment, its id, as in .../images/media/3, which limits
        // the query to that row.
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere("_id = " + ContentUris.parseId(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, which is appended to the collection uri to form the
        // row's uri.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
