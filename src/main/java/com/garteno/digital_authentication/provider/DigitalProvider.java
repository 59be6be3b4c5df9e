/*
 * Exposes one SQLCipher-encrypted table of login records through Android's ContentProvider
 * interface, addressed by content URIs under an authority read from the app's meta-data. Each
 * operation matches the URI to either the whole table or one row, builds a where clause, and calls
 * SQLiteDatabase.loadLibs before asking the helper for a database opened with DB_KEY. Writes then
 * notify observers of the URI. Inserts carrying the INSERT_OR_UPDATE_DIGITAL query parameter take
 * an upsert path instead. The upsert looks up a row by domain, user id and type and updates it or
 * inserts a new one inside a single transaction.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miraria.encryptutils.aes.AES;

import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class DigitalProvider extends ContentProvider {
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DIGITAL = "tb_digital_login";

    public static final String DATABASE_NAME = "AuthenticationModule.db";
    /**
     * Passphrase for the encrypted database, taken from AES.decString at class load and shared by
     * the helper and every database call.
     */
    private static final String DB_KEY = AES.decString("FC1243A888B73D8E06D02752B99041FDE11C2FB8E0C32AA4A84EAA18F91BF904CAA2F41FC130BDBAC60DA5788AE0E9C39010C885C25097C245331BD269CA731D");

    /**
     * Query-parameter name; any non-empty value on an insert URI selects the upsert path.
     */
    public static final String INSERT_OR_UPDATE_DIGITAL = "INSERT_OR_UPDATE_DIGITAL";

    public static final int DIGITALS = 1;
    public static final int DIGITAL_ID = 2;

    private static UriMatcher uriMatcher = null;
    private static HashMap<String, String> digitalProjectionMap =  new HashMap<>();
    private static Uri contentDigitalURI = null;

    public static String AUTHORITY(Context context) {
        return ProviderUtil.getPackageName(context) + ".digital_login";
    }

    /**
     * Caches the URI built from the first context it sees, and later calls return that same URI
     * whatever context they pass.
     */
    public static Uri CONTENT_DIGITAL_URI(Context context) {
        if (contentDigitalURI == null) {
            contentDigitalURI = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_DIGITAL);
        }
        return contentDigitalURI;
    }

    /**
     * Synchronized so concurrent first calls build only one matcher. The second pattern's "*"
     * accepts any single path segment, such as tb_digital_login/5, and maps it to DIGITAL_ID.
     */
    public static synchronized UriMatcher getUriMatcher(Context context) {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY(context), TABLE_DIGITAL, DIGITALS);
            uriMatcher.addURI(AUTHORITY(context), TABLE_DIGITAL + "/*", DIGITAL_ID);
        }
        return uriMatcher;
    }

    static
    {
        // Each column name a caller may project maps to the same-named table column.
        digitalProjectionMap.put("r_db_id", "r_db_id");
        digitalProjectionMap.put("r_domain", "r_domain");
        digitalProjectionMap.put("r_user_id", "r_user_id");
        digitalProjectionMap.put("r_token_key", "r_token_key");
        digitalProjectionMap.put("r_digital_type", "r_digital_type");
        digitalProjectionMap.put("r_used", "r_used");
    }

    private static class DBHelper extends SQLiteOpenHelper {
        private Context context;
        private SQLiteDatabase mDb;

        /**
         * Full table definition, used both for a fresh database and as the last step of an
         * upgrade.
         */
        private static final String SCHEMA_DIGITAL = "CREATE TABLE " + TABLE_DIGITAL + " ( "
                                                   + "r_db_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                   + "r_domain TEXT,"
                                                   + "r_user_id TEXT,"
                                                   + "r_token_key TEXT,"
                                                   + "r_digital_type INTEGER,"
                                                   + "r_used INTEGER DEFAULT 0)";
        private static final String CREATE_TABLE_DIGITAL = "( "
                                                   + "r_db_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                   + "r_domain TEXT,"
                                                   + "r_user_id TEXT,"
                                                   + "r_token_key TEXT,"
                                                   + "r_digital_type INTEGER,"
                                                   + "r_used INTEGER DEFAULT 0)";


        /**
         * An upgrade drops the table, losing all stored rows, and then recreates it.
         */
        private static final String SCHEMA_UPGRADE[] =
                {
                        "DROP TABLE IF EXISTS " + TABLE_DIGITAL,
                        SCHEMA_DIGITAL,
                };

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCHEMA_DIGITAL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String sql : SCHEMA_UPGRADE) {
                db.execSQL(sql);
            }
            // SCHEMA_UPGRADE already recreated the table, so this second CREATE TABLE runs against
            // an existing table.
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Opens a separate handle on the same database file with DB_KEY, which
            // getReadableDatabase then returns in place of the helper's own handle.
            mDb = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), DB_KEY, null);
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
            // Only the readable path is redirected. getWritableDatabase is not overridden and
            // returns the helper's own handle.
            return mDb != null ? mDb : super.getReadableDatabase(password);
        }

        @Override
        public synchronized void close() {
            // Any exception from closing mDb is swallowed, including the case where it was never
            // opened, so mDb is cleared and super.close still runs.
            try {
                mDb.close();
            } catch (Exception e) {
            }
            mDb = null;
            super.close();
        }
    }

    private void beginTransaction(SQLiteDatabase db) {
        // From Honeycomb on, the framework transaction API is used. Older releases issue raw SQL,
        // so the three helpers must use the same branch to pair BEGIN with COMMIT or ROLLBACK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransaction();
        } else {
            db.execSQL("BEGIN IMMEDIATE");
        }
    }
    private boolean setTransactionSuccessful(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.setTransactionSuccessful();
        }
        // Returns true so the caller can record, in one assignment, that the body finished without
        // throwing.
        return true;
    }
    private void endTransaction(SQLiteDatabase db, boolean succeeded) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.endTransaction();
        } else {
            // Rolls back whenever the caller never reached setTransactionSuccessful.
            db.execSQL(succeeded ? "COMMIT" : "ROLLBACK");
        }
    }

    private DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database is not opened until the first query or write.
        dbHelper = new DBHelper(getContext());
        return true;
    }


    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Content types come from DigitalItem; a URI matching neither pattern is rejected.
        switch (getUriMatcher(getContext()).match(uri)) {
            case DIGITALS:
                return DigitalItem.CONTENT_TYPE(getContext());
            case DIGITAL_ID:
                return DigitalItem.CONTENT_ITEM_TYPE(getContext());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String where;
        switch (getUriMatcher(getContext()).match(uri)) {
            case DIGITALS:
                qb.setTables(TABLE_DIGITAL);
                qb.setProjectionMap(digitalProjectionMap);
                where = selection;
                break;
            case DIGITAL_ID:
                qb.setTables(TABLE_DIGITAL);
                qb.setProjectionMap(digitalProjectionMap);

                // The id segment is quoted with sqlEscapeString. For example, uri
                // …/tb_digital_login/5 with selection "r_used = 0" gives where "r_db_id = '5' AND
                // (r_used = 0)". The caller's selection is parenthesised so an OR inside it cannot
                // widen the id filter.
                String digitalId = uri.getLastPathSegment();
                where = "r_db_id = " + DatabaseUtils.sqlEscapeString(digitalId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLCipher needs its native libraries loaded before any database is opened, so each entry
        // point calls this first.
        SQLiteDatabase.loadLibs(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase(DB_KEY);

        Cursor c = qb.query(
                db,
                projection,
                where,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Lets the returned cursor observe the notifyChange calls made by this provider's writes
        // to the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        // The upsert path is chosen before URI matching, so it runs whatever table path the URI
        // carries.
        if (!TextUtils.isEmpty(uri.getQueryParameter(INSERT_OR_UPDATE_DIGITAL))) {
            return insertOrUpdateDigital(uri, values);
        }

        SQLiteDatabase.loadLibs(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase(DB_KEY);

        long rowId = -1;
        switch (getUriMatcher(getContext()).match(uri)) {
            case DIGITALS:
                try {
                    // An insert failure is printed, rowId stays at -1, and the method returns null
                    // without notifying observers.
                    rowId = db.insertOrThrow(TABLE_DIGITAL, null, values);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            default:
                // Only the table URI accepts plain inserts; a row URI returns null.
                return null;
        }

        if (rowId >= 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // The new row id is appended to the request URI. For example, rowId 7 gives
            // …/tb_digital_login/7.
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {

        SQLiteDatabase.loadLibs(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase(DB_KEY);

        String finalSelection ="";
        int count = 0;

        switch (getUriMatcher(getContext()).match(uri)) {
            case DIGITALS:
                count = db.delete(TABLE_DIGITAL, selection, selectionArgs);
                break;
            case DIGITAL_ID:
                String digitalId = uri.getLastPathSegment();
                // Same id-plus-selection clause as in query, so the caller's selectionArgs still
                // bind only to placeholders in the caller's selection.
                finalSelection = "r_db_id = " + DatabaseUtils.sqlEscapeString(digitalId)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.delete(TABLE_DIGITAL, finalSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {

        SQLiteDatabase.loadLibs(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase(DB_KEY);

        int count = 0;
        switch (getUriMatcher(getContext()).match(uri)) {
            case DIGITALS:
                count = db.update(TABLE_DIGITAL, values, selection, selectionArgs);
                break;
            case DIGITAL_ID:
                String digitalId = uri.getLastPathSegment();
                String finalSelection =
                        "r_db_id = " + DatabaseUtils.sqlEscapeString(digitalId)
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");

                count = db.update(TABLE_DIGITAL, values, finalSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As with delete, this runs even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private long findDigital(SQLiteDatabase db, String domain, String userid, int type) {
        StringBuilder sqlString = new StringBuilder()
                .append("SELECT * FROM ").append(TABLE_DIGITAL)
                .append(" WHERE ").append("r_domain").append("= ? AND ")
                .append("r_user_id").append("= ? AND ")
                .append("r_digital_type").append("= ?");

        Cursor cursor = null;
        try {
            // The type is passed as text. For example, 2 becomes "2", and SQLite compares it
            // against the INTEGER column by its numeric value.
            cursor = db.rawQuery(sqlString.toString(), new String[] {domain, userid, ""+type});
            if (cursor != null && cursor.moveToFirst()) {
                // If several rows share the same domain, user id and type, the first returned
                // row's id is used. With no match the method returns -1, which
                // insertOrUpdateDigital treats as "insert".
                return cursor.getLong(cursor.getColumnIndex("r_db_id"));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private Uri insertOrUpdateDigital(Uri uri, ContentValues values) {
        SQLiteDatabase.loadLibs(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase(DB_KEY);

        String domain = values.getAsString("r_domain");
        String userid = values.getAsString("r_user_id");
        // values must hold r_digital_type, because a missing value fails on unboxing before the
        // transaction begins.
        int type = values.getAsInteger("r_digital_type");
        // The lookup and the following write run in one transaction, so they commit or roll back
        // together.
        beginTransaction(db);
        boolean success = false;
        try {
            long id = findDigital(db, domain, userid, type);
            if(id < 0) {
                db.insertOrThrow(TABLE_DIGITAL, null, values);
            } else {
                // The id comes from the database as a long, so it is concatenated into the clause
                // without quoting.
                db.update(TABLE_DIGITAL, values, "r_db_id = "+id, null);
            }

            success = setTransactionSuccessful(db);
        } finally {
            endTransaction(db, success);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        // Returns the incoming URI, not a row URI, whether the call inserted or updated.
        return uri;

    }
}
