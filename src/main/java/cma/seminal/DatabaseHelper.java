/*
 * Keeps one signed-in user in USER_DETAIL, and a STATUS column in each of three status tables,
 * using Android's SQLite through SQLiteOpenHelper. USER_DETAIL's columns come by reflection from
 * UserDetailEntity's public fields. The same field array drives creating the table, reading a row
 * into an entity and writing an entity into ContentValues, so adding a field adds a column, a read
 * and a write together. onCreate seeds each status table with one default row. deleteAllData
 * removes those rows too, and each insertDefault method puts one back.
 */
package cma.seminal;

import java.lang.reflect.Field;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local database: the signed-in user and the app's status tables. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Seminal.db";
    /**
     * onCreate runs only for a new database file, so USER_DETAIL keeps the columns of the fields
     * that existed then, while reads look up every current field's column with
     * getColumnIndexOrThrow.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_USER_DETAIL = "USER_DETAIL";
    static final String TABLE_DB_STATUS = "TABLE_DB_STATUS";
    static final String TABLE_STATUS = "STATUS";
    static final String TABLE_SYNC_HISTORY = "SYNC_HISTORY";
    /** Each holds one default row, STATUS "0", until the app records more. */
    private static final String[] STATUS_TABLES = { TABLE_DB_STATUS, TABLE_STATUS, TABLE_SYNC_HISTORY };

    /** USER_DETAIL has a column for each field of UserDetailEntity, under the field's name. */
    private static final Field[] USER_COLUMNS = UserDetailEntity.class.getFields();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder columns = new StringBuilder();
        for (Field field : USER_COLUMNS) {
            // Example: RegistrationID, the one int field, becomes "RegistrationID INTEGER" and
            // every String field becomes TEXT; no separator goes before the first column.
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName())
                    .append(field.getType() == int.class ? " INTEGER" : " TEXT");
        }
        db.execSQL("CREATE TABLE " + TABLE_USER_DETAIL + " (" + columns + ")");
        for (String table : STATUS_TABLES) {
            // AUTOINCREMENT never reuses ids, so a default row put back after deleteAllData gets a
            // new ID rather than 1.
            db.execSQL("CREATE TABLE " + table + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, STATUS TEXT)");
            insertDefault(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    private static void insertDefault(SQLiteDatabase db, String table) {
        ContentValues values = new ContentValues();
        values.put("STATUS", "0");
        db.insert(table, null, values);
    }

    public void insertDefaultRecordsForTABLE_DB_STATUS() {
        insertDefault(getWritableDatabase(), TABLE_DB_STATUS);
    }

    public void insertDefaultRecordsForTABLE_STATUSTable() {
        insertDefault(getWritableDatabase(), TABLE_STATUS);
    }

    public void insertDefaultRecordsForSYNC_HISTORYTable() {
        insertDefault(getWritableDatabase(), TABLE_SYNC_HISTORY);
    }

    /** Empties every table. */
    public void deleteAllData() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER_DETAIL, null, null);
        for (String table : STATUS_TABLES) {
            db.delete(table, null, null);
        }
    }

    /** The stored user, or null when none is stored. */
    public UserDetailEntity getUSER_DETAIL() {
        // Limit "1": only the first row is read, so callers get one user even when several rows
        // were inserted.
        Cursor cursor = getReadableDatabase().query(TABLE_USER_DETAIL, null, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserDetailEntity user = new UserDetailEntity();
            for (Field field : USER_COLUMNS) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                // A NULL read with getInt gives 0 and with getString gives null, so a field never
                // written comes back as 0 or null.
                field.set(user, field.getType() == int.class ? cursor.getInt(index) : cursor.getString(index));
            }
            return user;
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so callers need no throws clause; the finally block still closes
            // the cursor.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    public void insertUSER_DETAIL(UserDetailEntity user) {
        getWritableDatabase().insert(TABLE_USER_DETAIL, null, values(user));
    }

    /** Rewrites the stored user. */
    public void updateUSER_DETAIL(UserDetailEntity user) {
        // The null where clause rewrites every row of USER_DETAIL, which holds the one stored
        // user.
        getWritableDatabase().update(TABLE_USER_DETAIL, values(user), null, null);
    }

    public void deleteUSER_DETAIL() {
        getWritableDatabase().delete(TABLE_USER_DETAIL, null, null);
    }

    private static ContentValues values(UserDetailEntity user) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : USER_COLUMNS) {
                Object value = field.get(user);
                // Every value is written as text, with null kept as SQL NULL; an int such as 12
                // goes in as "12", and the INTEGER column's affinity stores it as a number, which
                // getInt reads back as 12.
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
