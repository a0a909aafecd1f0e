/*
 * Exercises the SDK's SQLite layer the way a caller would: Helper names the database file and its
 * tables and decides upgrades, SavedPostDAO opens through that helper and turns cursor rows into
 * SavedPost records, and each record gives its column values by name and its key column. The tests
 * write and read rows through the DAO, then reopen the same file at higher versions to see whether
 * the data survives.
 */
package lk.bhasha.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.model.ColumnInstance;
import lk.bhasha.sdk.model.ColumnType;
import lk.bhasha.sdk.model.DBDataInstance;
import lk.bhasha.sdk.model.TableInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DBHelper, BasicDAO, DBManager: a caller's table of saved posts. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * One table; id is the column every SavedPost names as its index column.
     */
    private static final TableInstance SAVED_POSTS = new TableInstance("saved_posts", List.of(
            new ColumnInstance("id", ColumnType.INTEGER_TYPE, true, false),
            new ColumnInstance("title", ColumnType.TEXT_TYPE, false, false),
            new ColumnInstance("rating", ColumnType.DOUBLE_TYPE, false, false)));

    private final Context app = RuntimeEnvironment.getApplication();

    /** A caller's row. */
    record SavedPost(int id, String title, double rating) implements DBDataInstance {
        @Override
        public Object getValueOfColumnName(String columnName) {
            // Any column name other than id or title returns the rating.
            return columnName.equals("id") ? id : columnName.equals("title") ? title : rating;
        }

        @Override
        public String getIndexColumn() {
            return "id";
        }

        @Override
        public int getColumnIndex() {
            // The key value of the row, for the column getIndexColumn names.
            return id;
        }

        @Override
        public String toString() {
            return id + " " + title + " " + rating;
        }
    }

    /** A caller's helper: version and whether an upgrade keeps the data. */
    static class Helper extends DBHelper {
        private final boolean keepOnUpgrade;

        Helper(Context context, int version, boolean keepOnUpgrade) {
            // Every Helper opens posts.db, so a helper built with a higher version reopens the
            // file an earlier one wrote.
            super(context, "posts.db", version);
            this.keepOnUpgrade = keepOnUpgrade;
        }

        @Override
        public List<TableInstance> getTables() {
            return List.of(SAVED_POSTS);
        }

        /**
         * Returning true keeps the rows across the version change; false leaves the tables remade
         * and empty, as the upgrade test shows.
         */
        @Override
        public boolean onUpgrade(SQLiteDatabase db, int oldVersion) {
            return keepOnUpgrade;
        }
    }

    /** A caller's DAO. */
    static class SavedPostDAO extends BasicDAO {
        SavedPostDAO(DBHelper helper) {
            // Opening in the constructor means the DAO is ready to use once built.
            open(helper);
        }

        @Override
        public DBDataInstance cursorToObject(Cursor cursor) {
            // Columns are read by name, so the read does not depend on the table's column order.
            return new SavedPost(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("rating")));
        }

        @Override
        public TableInstance getTable() {
            return SAVED_POSTS;
        }
    }

    private static List<String> rows(BasicDAO dao) {
        List<String> rows = new ArrayList<>();
        // Uses each row's toString, "id title rating", so lists compare as plain strings.
        for (DBDataInstance row : dao.getAllData()) {
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void rowsAreAddedUpdatedAndReadBack() {
        SavedPostDAO dao = new SavedPostDAO(new Helper(app, 1, true));
        assertEquals(0, dao.countRows());

        assertTrue(dao.addData(new SavedPost(3, "ශ්‍රී ලංකා පුවත්", 4.5)));
        assertTrue(dao.addData(new SavedPost(5, "ක්‍රීඩා", 3.0)));
        // A second add with key 3 replaces the first row rather than adding one: three adds leave
        // two rows, and row 3 holds the new title and 5.0.
        assertTrue(dao.addData(new SavedPost(3, "ශ්‍රී ලංකා පුවත් (යාවත්කාලීන)", 5.0)));

        assertEquals(2, dao.countRows());
        assertEquals(List.of("3 ශ්‍රී ලංකා පුවත් (යාවත්කාලීන) 5.0", "5 ක්‍රීඩා 3.0"), rows(dao));
        assertEquals("5 ක්‍රීඩා 3.0", dao.getItem("id", 5).toString());
        // A key with no row gives null, not an exception.
        assertNull(dao.getItem("id", 9));
        // Arguments are the key value, the table name and the key column.
        assertTrue(dao.checkIfDataAvailable(5, "saved_posts", "id"));
        assertFalse(dao.checkIfDataAvailable(9, "saved_posts", "id"));
    }

    @Test
    public void anUpgradeKeepsOrRemakesTheTables() {
        new SavedPostDAO(new Helper(app, 1, true)).addData(new SavedPost(3, "පුවත", 1.0));

        // From version 1 to 2 with keepOnUpgrade true, the earlier row is still there.
        assertEquals(1, new SavedPostDAO(new Helper(app, 2, true)).countRows());
        // the helper does not handle version 3 itself: the tables are made again, empty
        SavedPostDAO remade = new SavedPostDAO(new Helper(app, 3, false));
        assertEquals(0, remade.countRows());
        // The remade table accepts new rows as before.
        assertTrue(remade.addData(new SavedPost(4, "නව", 2.0)));
        assertEquals(List.of("4 නව 2.0"), rows(remade));
    }
}
