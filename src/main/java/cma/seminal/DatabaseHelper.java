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
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_USER_DETAIL = "USER_DETAIL";
    static final String TABLE_DB_STATUS = "TABLE_DB_STATUS";
    static final String TABLE_STATUS = "STATUS";
    static final String TABLE_SYNC_HISTORY = "SYNC_HISTORY";

    /** USER_DETAIL has a column for each field of UserDetailEntity, under the field's name. */
    private static final Field[] USER_COLUMNS = UserDetailEntity.class.getFields();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder columns = new StringBuilder();
        for (Field field : USER_COLUMNS) {
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName())
                    .append(field.getType() == int.class ? " INTEGER" : " TEXT");
        }
        db.execSQL("CREATE TABLE " + TABLE_USER_DETAIL + " (" + columns + ")");
        db.execSQL("CREATE TABLE " + TABLE_DB_STATUS + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, STATUS TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATUS + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, STATUS TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SYNC_HISTORY + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, LAST_SYNC TEXT)");
        insertDefault(db, TABLE_DB_STATUS, "STATUS", "0");
        insertDefault(db, TABLE_STATUS, "STATUS", "0");
        insertDefault(db, TABLE_SYNC_HISTORY, "LAST_SYNC", "");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    private static void insertDefault(SQLiteDatabase db, String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.insert(table, null, values);
    }

    public void insertDefaultRecordsForTABLE_DB_STATUS() {
        insertDefault(getWritableDatabase(), TABLE_DB_STATUS, "STATUS", "0");
    }

    public void insertDefaultRecordsForTABLE_STATUSTable() {
        insertDefault(getWritableDatabase(), TABLE_STATUS, "STATUS", "0");
    }

    public void insertDefaultRecordsForSYNC_HISTORYTable() {
        insertDefault(getWritableDatabase(), TABLE_SYNC_HISTORY, "LAST_SYNC", "");
    }

    /** Empties every table. */
    public void deleteAllData() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[] { TABLE_USER_DETAIL, TABLE_DB_STATUS, TABLE_STATUS, TABLE_SYNC_HISTORY }) {
            db.delete(table, null, null);
        }
    }

    /** The stored user, or null when none is stored. */
    public UserDetailEntity getUSER_DETAIL() {
        Cursor cursor = getReadableDatabase().query(TABLE_USER_DETAIL, null, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserDetailEntity user = new UserDetailEntity();
            for (Field field : USER_COLUMNS) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                field.set(user, field.getType() == int.class ? (Object) cursor.getInt(index) : cursor.getString(index));
            }
            return user;
        } catch (IllegalAccessException e) {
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
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
