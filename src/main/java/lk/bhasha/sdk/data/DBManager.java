package lk.bhasha.sdk.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Parent of the DAOs: holds the database they work on, opened from a {@link DBHelper}.
 */
public abstract class DBManager {

    protected SQLiteDatabase mDatabase;

    /**
     * Opens the helper's database (creating or upgrading its tables when needed) for this DAO
     *
     * @param helper the app's {@link DBHelper}
     */
    public void open(DBHelper helper) {
        // mDatabase is null until open runs. getWritableDatabase throws SQLiteException if the
        // database can't be opened for writing.
        mDatabase = helper.getWritableDatabase();
    }
}
