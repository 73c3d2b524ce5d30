/*
 * Checks DatabaseHelper against Robolectric's SQLite: it stores, rewrites, reads back and deletes
 * the single user, then empties every table and restores the status tables' default rows. Each
 * test starts from a new database, which each test's first assertion relies on.
 */
package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    @Test
    public void storedUserIsRewrittenAndReadBack() {
        assertNull(db.getUSER_DETAIL());
        UserDetailEntity user = new UserDetailEntity();
        user.RegistrationID = 12;
        user.FullName = "Asha Rao";
        user.CityID = "4";
        user.hasLoggedIn = "false";
        db.insertUSER_DETAIL(user);

        user.hasLoggedIn = "true";
        user.LV = "1.1";
        db.updateUSER_DETAIL(user);

        UserDetailEntity stored = db.getUSER_DETAIL();
        assertEquals(12, stored.RegistrationID);
        assertEquals("Asha Rao", stored.FullName);
        assertEquals("true", stored.hasLoggedIn);
        assertEquals("1.1", stored.LV);
        // NewUser was never set, so it is written as SQL NULL and read back as null.
        assertNull(stored.NewUser);
        // The update rewrote the row in place and added no second row.
        assertEquals(1, rows(DatabaseHelper.TABLE_USER_DETAIL));

        db.deleteUSER_DETAIL();
        assertNull(db.getUSER_DETAIL());
    }

    @Test
    public void deleteAllDataEmptiesEveryTableAndDefaultsComeBack() {
        db.insertUSER_DETAIL(new UserDetailEntity());
        // The one default row that onCreate put in TABLE_DB_STATUS.
        assertEquals(1, rows(DatabaseHelper.TABLE_DB_STATUS));

        db.deleteAllData();
        for (String table : new String[] { DatabaseHelper.TABLE_USER_DETAIL, DatabaseHelper.TABLE_DB_STATUS,
                DatabaseHelper.TABLE_STATUS, DatabaseHelper.TABLE_SYNC_HISTORY }) {
            assertEquals(table, 0, rows(table));
        }
        // Each insertDefault method adds one row, so after deleteAllData each status table holds
        // exactly one row again.
        db.insertDefaultRecordsForTABLE_DB_STATUS();
        db.insertDefaultRecordsForTABLE_STATUSTable();
        db.insertDefaultRecordsForSYNC_HISTORYTable();
        assertEquals(1, rows(DatabaseHelper.TABLE_DB_STATUS));
        assertEquals(1, rows(DatabaseHelper.TABLE_STATUS));
        assertEquals(1, rows(DatabaseHelper.TABLE_SYNC_HISTORY));
    }
}
