/*
 * Stores work-time entries and scheduled alarm records in a SQLite database with two tables and
 * exposes them through a content provider. Callers pick an operation by adding a non-empty query
 * parameter named after one of the public constants rather than by URI path; query, bulkInsert and
 * update test those parameters in a fixed order and route to private methods. Each private method
 * takes the helper's writable database, runs inside a transaction opened and closed by the
 * API-level-dependent helpers, and query results are tagged with their table's content URI. The
 * URIs and matcher are static, built lazily on first use and then reused.
 */
package com.miraria.globalhr.timecard.provider;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miraria.globalhr.timecard.TimeCardManager;
import com.garteno.utilities.utils.Debug;

import java.io.File;

public class WorkTimeProvider extends ContentProvider {

    /**
     * Names of query parameters that carry the date and event type; their values are passed to SQL
     * only as bind arguments, never spliced into the statement text.
     */
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";

    /**
     * Operation flags: only the presence of a non-empty value is checked, so
     * ...?QUERY_ALL_WORK_TIME=1 and ...?QUERY_ALL_WORK_TIME=yes act the same.
     */
    public static final String QUERY_ALL_WORK_TIME = "QUERY_ALL_WORK_TIME";
    public static final String QUERY_WORK_TIME_BY_DATE = "QUERY_WORK_TIME_BY_DATE";
    public static final String QUERY_ALL_WORK_ALARM = "QUERY_ALL_WORK_ALARM";
    public static final String QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE = "QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE";
    public static final String CLEAR_INSERT_ALL_WORK_TIME = "CLEAR_INSERT_ALL_WORK_TIME";
    public static final String CLEAR_INSERT_ALL_WORK_ALARM = "CLEAR_INSERT_ALL_WORK_ALARM";
    public static final String UPDATE_ALARM_ITEM = "UPDATE_ALARM_ITEM";

    /**
     * Match codes for the UriMatcher; only getType uses them, and the _ID codes match any single
     * path segment after the table name.
     */
    private static final int WORK_TIME = 1;
    private static final int WORK_TIME_ID = 2;
    private static final int WORK_ALARM = 3;
    private static final int WORK_ALARM_ID = 4;

    private DatabaseHelper dbHelper;

    private static final String DATABASE_NAME = "work_time_manager.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which cancels stored alarms and drops
     * and recreates both tables, so every saved row is lost.
     */
    private static final int DATABASE_VERSION = 7;

    public static final String TABLE_WORK_TIME = "tb_work_time";
    public static final String TABLE_WORK_ALARM = "tb_work_alarm";

    /**
     * Built from whatever Context is passed on the first call and reused afterwards for the rest
     * of the process.
     */
    private static Uri uriWorkTime;
    private static Uri uriWorkAlarm;
    private static UriMatcher uriMatcher;

    /**
     * The authority is ProviderConfig's package name plus ".work_time_manager"; both content URIs
     * and every matcher pattern are built from it.
     */
    public static String AUTHORITY(Context context) {
        return ProviderConfig.getPackageName(context) + ".work_time_manager";
    }

    public static Uri CONTENT_WORK_TIME_MANAGER_URI(final Context context) {
        if (uriWorkTime == null) uriWorkTime = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_WORK_TIME);
        return uriWorkTime;
    }

    public static Uri CONTENT_WORK_ALARM_MANAGER_URI(final Context context) {
        if (uriWorkAlarm == null) uriWorkAlarm = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_WORK_ALARM);
        return uriWorkAlarm;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; the database file is opened when an operation first
        // calls getWritableDatabase.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // A URI that matches none of the four patterns throws rather than returning null.
        switch (getUriMatcher(getContext()).match(uri)) {
            case WORK_TIME:
                return WorkTime.CONTENT_TYPE(getContext());
            case WORK_TIME_ID:
                return WorkTime.CONTENT_ITEM_TYPE(getContext());
            case WORK_ALARM:
                return AlarmItem.CONTENT_TYPE(getContext());
            case WORK_ALARM_ID:
                return AlarmItem.CONTENT_ITEM_TYPE(getContext());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Projection, selection, selectionArgs and sortOrder are ignored. If a URI carries several
        // flags, the first one checked here wins; a URI with none of them gets null.
        if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_ALL_WORK_TIME))) {
            return queryAllWorkTime();
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_WORK_TIME_BY_DATE))) {
            final String date = uri.getQueryParameter(EXTRA_DATE);
            return queryWorkTimeByDate(date);
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_ALL_WORK_ALARM))) {
            return queryAllAlarmAlive();
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter(QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE))) {
            final String date = uri.getQueryParameter(EXTRA_DATE);
            final String eventType = uri.getQueryParameter(EXTRA_EVENT_TYPE);
            return queryWorkAlarmByDateEventType(date, eventType);
        }

        return null;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Any other URI falls through to ContentProvider.bulkInsert, which calls insert per value;
        // insert here stores nothing, yet that default still reports values.length rows.
        if (!TextUtils.isEmpty(uri.getQueryParameter(CLEAR_INSERT_ALL_WORK_TIME))) {
            return clearAndInsertWorkTime(values);
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter(CLEAR_INSERT_ALL_WORK_ALARM))) {
            return clearAndInsertWorkAlarm(values);
        }

        return super.bulkInsert(uri, values);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Single-row inserts store nothing and return null; rows enter the tables only through the
        // clear-and-insert path of bulkInsert.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Only the UPDATE_ALARM_ITEM flag leads to a write; the caller's selection and
        // selectionArgs are ignored and the row filter comes from EXTRA_DATE and EXTRA_EVENT_TYPE
        // instead.
        if (!TextUtils.isEmpty(uri.getQueryParameter(UPDATE_ALARM_ITEM))) {
            final String date = uri.getQueryParameter(EXTRA_DATE);
            final String eventType = uri.getQueryParameter(EXTRA_EVENT_TYPE);
            return updateAlarmItem(values, date, eventType);
        }
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing is deleted here; rows are removed only when a bulk insert clears its table.
        return 0;
    }

    /**
     * Synchronized so the matcher is filled once, even if several threads ask for it first at the
     * same time.
     */
    public static synchronized UriMatcher getUriMatcher(final Context context) {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_TIME, WORK_TIME);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_TIME + "/*", WORK_TIME_ID);

            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_ALARM, WORK_ALARM);
            uriMatcher.addURI(AUTHORITY(context), TABLE_WORK_ALARM + "/*", WORK_ALARM_ID);
        }
        return uriMatcher;
    }

    private void beginTransaction(SQLiteDatabase db) {
        // Both branches start the transaction in IMMEDIATE mode: beginTransactionNonExclusive on
        // API 11 and later, a raw BEGIN IMMEDIATE before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.execSQL("BEGIN IMMEDIATE");
        }
    }

    /**
     * Always returns true. On API 11 and later it also marks the transaction, which endTransaction
     * then commits; on older levels the returned flag alone decides between COMMIT and ROLLBACK.
     */
    private boolean setTransactionSuccessful(SQLiteDatabase db) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.setTransactionSuccessful();
        }
        return  result;
    }

    /**
     * On API 11 and later the flag is ignored: endTransaction commits only if
     * setTransactionSuccessful ran, otherwise it rolls back.
     */
    private void endTransaction(SQLiteDatabase db, boolean isTransactionSuccessfull) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.endTransaction();
        } else {
            db.execSQL(isTransactionSuccessfull ? "COMMIT" : "ROLLBACK");
        }
    }

    /**
     * Public wrappers over the same writable database; callers must keep the order begin, mark
     * successful, end, and call end even when the work in between fails.
     */
    public void beginTransaction() {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        beginTransaction(mDb);
    }

    public boolean setTransactionSuccessful() {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        return setTransactionSuccessful(mDb);
    }

    public void endTransaction(boolean isTransactionSuccessfull) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        endTransaction(mDb, isTransactionSuccessfull);
    }

    /**
     * Hands out the helper's writable database, the same instance every provider operation uses.
     */
    public SQLiteDatabase getDB() {
        return dbHelper.getWritableDatabase();
    }

    /*****************************************************************************************************************/
    /********************************************************QUERY****************************************************/
    /*****************************************************************************************************************/

    // Truy vấn tất cả bản ghi tồn tại trong database (TRỪ NHỮNG BẢN GHI COL_START_TIME COL_END_TIME CŨNG ĐỀU RỖNG)
    private Cursor queryAllWorkTime() {
        // transSucc remains false when rawQuery throws, so the finally block rolls back on old API
        // levels and the exception still reaches the caller.
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        Cursor mCursor = null;
        beginTransaction(mDb);

        // NULL <> '' is not true in SQL, so a row with NULL start and NULL end is dropped; a row
        // with start '08:00' and NULL end is kept.
        StringBuilder stmt = new StringBuilder("SELECT * FROM ")
                .append(TABLE_WORK_TIME)
                .append(" WHERE ").append(WorkTime.COL_START_TIME).append("<> ''")
                .append(" OR ").append(WorkTime.COL_END_TIME).append("<> ''");
        boolean transSucc = false;
        try {
            mCursor =  mDb.rawQuery(stmt.toString(), null);
            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }

        if (mCursor != null) {
            // Registering the table URI lets an observer of the returned cursor learn of a
            // notifyChange sent for that URI.
            mCursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_TIME_MANAGER_URI(getContext()));
        }
        return  mCursor;
    }

    // Truy vấn các alarm theo ngày và loại sự kiện
    private Cursor queryWorkAlarmByDateEventType(final String sentDate, final String eventType) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        Cursor mCursor = null;
        beginTransaction(mDb);

        // Both values must equal the stored strings exactly; there is no range or partial
        // matching.
        StringBuilder stmt = new StringBuilder("SELECT * FROM ")
                .append(TABLE_WORK_ALARM)
                .append(" WHERE ").append(AlarmItem.COL_ALARM_DATE).append(" = ? AND ")
                .append(AlarmItem.COL_ALARM_EVENT_TYPE).append(" = ?");
        boolean transSucc = false;
        try {
            mCursor =  mDb.rawQuery(stmt.toString(), new String[] {sentDate, eventType});
            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }

        if (mCursor != null) {
            mCursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_ALARM_MANAGER_URI(getContext()));
        }
        return  mCursor;
    }

    // Truy vấn 1 item WorkTime bằng Date
    private Cursor queryWorkTimeByDate(final String sentDate) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        Cursor mCursor = null;
        beginTransaction(mDb);

        // The parentheses keep the OR inside the date and reminder filter. For example, a row for
        // the given date with COL_USE_REMINDER 0 and start '08:00' is excluded, while the same row
        // with COL_USE_REMINDER 1 is returned.
        StringBuilder stmt = new StringBuilder("SELECT * FROM ")
                .append(TABLE_WORK_TIME)
                .append(" WHERE ").append(WorkTime.COL_USE_REMINDER).append(" > 0").append(" AND ")
                .append(WorkTime.COL_DATE).append(" = ?").append(" AND (")
                .append(WorkTime.COL_START_TIME).append("<> ''")
                .append(" OR ").append(WorkTime.COL_END_TIME).append("<> '')");
        boolean transSucc = false;
        try {
            mCursor =  mDb.rawQuery(stmt.toString(), new String[] {sentDate});
            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }

        if (mCursor != null) {
            mCursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_TIME_MANAGER_URI(getContext()));
        }
        return mCursor;
    }

    // Truy vấn tất cả bản ghi trong tb_work_alarm (TRỪ NHỮNG BẢN GHI COL_ALARM_ID RỖNG)
    private Cursor queryAllAlarmAlive() {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        Cursor mCursor = null;
        beginTransaction(mDb);

        // Rows whose COL_ALARM_ID is NULL drop out, because NULL <> '' is not true.
        StringBuilder stmt = new StringBuilder("SELECT * FROM ")
                .append(TABLE_WORK_ALARM)
                .append(" WHERE ").append(AlarmItem.COL_ALARM_ID).append("<> ''");
        boolean transSucc = false;
        try {
            mCursor =  mDb.rawQuery(stmt.toString(), null);
            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }

        if (mCursor != null) {
            mCursor.setNotificationUri(getContext().getContentResolver(), CONTENT_WORK_ALARM_MANAGER_URI(getContext()));
        }
        return  mCursor;
    }

    /*****************************************************************************************************************/
    /*******************************************************UPDATE****************************************************/
    /*****************************************************************************************************************/
    // Xóa hết dữ liệu hiện tại và chèn lại mới tất cả records vào bảng tb_work_time
    private int clearAndInsertWorkTime(ContentValues[] valArr) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        beginTransaction(mDb);

        int affectedRow = 0;
        boolean transSucc = false;
        try {
            // The delete and all inserts share one transaction; if any step throws, the marker is
            // never set and the old rows survive. An empty array simply empties the table and
            // returns 0.
            mDb.delete(TABLE_WORK_TIME, null , null);

            for (ContentValues values : valArr) {
                mDb.insert(TABLE_WORK_TIME, null, values);
                // Counts each value in the array; insert's return value, -1 when a row is
                // rejected, is not checked.
                affectedRow++;
            }

            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }

        return affectedRow;
    }

    // Xóa hết dữ liệu hiện tại và chèn lại mới tất cả records vào bảng WorkAlarm
    private int clearAndInsertWorkAlarm(ContentValues[] valArr) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        beginTransaction(mDb);

        int affectedRow = 0;
        boolean transSucc = false;
        try {
            // Same replace-everything sequence as for work times, applied to the alarm table.
            mDb.delete(TABLE_WORK_ALARM, null , null);

            for (ContentValues values : valArr) {
                mDb.insert(TABLE_WORK_ALARM, null, values);
                affectedRow++;
            }

            transSucc = setTransactionSuccessful(mDb);
        }  finally {
            endTransaction(mDb, transSucc);
        }

        return affectedRow;
    }

    private int updateAlarmItem(final ContentValues values, String sentDate, String eventType) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        beginTransaction(mDb);

        int affectedRow = 0;
        boolean transSucc = false;
        try {
            final String whereClause = AlarmItem.COL_ALARM_DATE + "= ?" + " AND " + AlarmItem.COL_ALARM_EVENT_TYPE + "=?";
            // Every row matching both date and event type is changed; two rows for the same date
            // and type yield a result of 2, none yields 0.
            affectedRow =  mDb.update(TABLE_WORK_ALARM, values, whereClause, new String[] {sentDate, eventType});
            transSucc = setTransactionSuccessful(mDb);
        } finally {
            endTransaction(mDb, transSucc);
        }
        return affectedRow;
    }

    /*****************************************************************************************************************/
    /******************************************************HELPER*****************************************************/
    /*****************************************************************************************************************/

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * mContext is used to locate the database file and to cancel alarms; dbReader is a second
         * connection opened in onOpen; mNew records that tables were just created or rebuilt.
         */
        private Context mContext;
        private SQLiteDatabase dbReader;
        private boolean mNew;

        private static final String SCHEMA_WORK_TIME = "CREATE TABLE " + TABLE_WORK_TIME + " ("
                + "COL_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "COL_DATE VARCHAR," // lưu ngày
                + "COL_START_TIME VARCHAR," // lưu thời gian bắt đầu
                + "COL_USE_REMINDER INTEGER,"
                + "COL_END_TIME VARCHAR"
                + ")";

        private static final String SCHEMA_WORK_ALARM = "CREATE TABLE " + TABLE_WORK_ALARM + " ("
                + "COL_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "COL_ALARM_DATE VARCHAR," // lưu ngày alarm
                + "COL_ALARM_EVENT_TYPE VARCHAR," // lưu EVENT TYPE
                + "COL_ALARM_LAST_SHOW VARCHAR," // lưu thời gian lần hiển thị cuối cùng
                + "COL_ALARM_NUMBER_OF_REPEAT INTEGER," // lưu số lần lặp lại của alarm chưa tắt
                + "COL_ALARM_ID INTEGER"
                + ")";

        /**
         * Executed in this order: drop both tables if present, then recreate them from the same
         * schemas onCreate uses.
         */
        private static final String[] SCHEMA_UPGRADE = new String[]{
                "DROP TABLE IF EXISTS " + TABLE_WORK_TIME,
                "DROP TABLE IF EXISTS " + TABLE_WORK_ALARM,
                SCHEMA_WORK_TIME,
                SCHEMA_WORK_ALARM
        };

        private static final String CREATE_TABLE_WORK_TIME = "("
                + "COL_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "COL_DATE VARCHAR," // lưu ngày
                + "COL_START_TIME VARCHAR," // lưu thời gian bắt đầu
                + "COL_USE_REMINDER INTEGER,"
                + "COL_END_TIME VARCHAR"
                + ")";

        private static final String CREATE_TABLE_WORK_ALARM = "("
                + "COL_ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "COL_ALARM_DATE VARCHAR," // lưu ngày alarm
                + "COL_ALARM_EVENT_TYPE VARCHAR," // lưu EVENT TYPE
                + "COL_ALARM_LAST_SHOW VARCHAR," // lưu thời gian lần hiển thị cuối cùng
                + "COL_ALARM_NUMBER_OF_REPEAT INTEGER," // lưu số lần lặp lại của alarm chưa tắt
                + "COL_ALARM_ID INTEGER"
                + ")";

        protected DatabaseHelper(Context context) {
            // No cursor factory is given, so cursors use SQLite's default type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no tables yet, that is on first use.
            db.execSQL(SCHEMA_WORK_TIME);
            db.execSQL(SCHEMA_WORK_ALARM);
            mNew = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                // Alarms are cancelled before the drop because their IDs are read from the old
                // alarm table, which is gone once the upgrade SQL runs.
                deleteAllPreviousAlarm(db);
                for (String sql : SCHEMA_UPGRADE) {
                    db.execSQL(sql);
                }
                mNew = true;
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Runs every time the helper opens the database and opens a second read-write
            // connection to the same file; getReadableDatabase returns it, while all provider
            // operations keep using getWritableDatabase.
            File dbFile = mContext.getDatabasePath(DATABASE_NAME);
            dbReader = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Before the first onOpen, or after close, dbReader is null and the helper's normal
            // connection is returned.
            return (dbReader == null ? super.getReadableDatabase() : dbReader);
        }

        @Override
        public synchronized void close() {
            try{
                // Any exception is swallowed, including the one thrown when dbReader is still
                // null, so the helper's own connection is always closed afterwards.
                dbReader.close();;
            } catch (Exception ex) {}
            dbReader = null;
            super.close();
        }

        /**
         * Returns if the first time or an upgrade of the app.
         */
        public boolean isNew() { return mNew; }

        // Hủy tất cả các alarm đã lưu trong tb_work_alarm trước khi tạo lại bảng
        private void deleteAllPreviousAlarm(SQLiteDatabase db) {
            // Runs against the old schema during an upgrade and selects only rows with a non-NULL
            // COL_ALARM_ID, reading each ID as an int.
            StringBuilder stmt = new StringBuilder("SELECT * FROM ")
                    .append(TABLE_WORK_ALARM)
                    .append(" WHERE ").append(AlarmItem.COL_ALARM_ID).append("<> ''");
            Cursor mCursor = null;
            try {
                mCursor =  db.rawQuery(stmt.toString(), null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    do {
                        final int workAlarmId = mCursor.getInt(mCursor.getColumnIndex(AlarmItem.COL_ALARM_ID));
                        Debug.v("deleteAllPreviousAlarm", String.valueOf(workAlarmId));
                        // Each stored ID is handed to TimeCardManager together with the system
                        // AlarmManager so the alarm registered under that ID is cancelled.
                        TimeCardManager.cancelWorkTimeAlarm(mContext, alarmManager, workAlarmId);
                    } while (mCursor.moveToNext());
                }
            } finally {
                // The cursor is closed even when a cancel call throws, which then aborts the
                // upgrade.
                if (mCursor != null) mCursor.close();
            }
        }
    }
}
