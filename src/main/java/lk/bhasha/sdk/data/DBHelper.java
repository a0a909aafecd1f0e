/*
 * Builds and maintains the SQLite schema from the TableInstance list a subclass returns from
 * getTables. onCreate turns each table into a CREATE TABLE statement and runs them in list order.
 * onUpgrade first offers the subclass its own migration and, if that returns false, drops every
 * listed table and recreates them, losing their rows.
 */
package lk.bhasha.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.model.ColumnInstance;
import lk.bhasha.sdk.model.TableInstance;

public abstract class DBHelper extends SQLiteOpenHelper {

    private static final String COMMA_SEP = ",";
    private static final String CLOSE_PARENTHESES = ")";
    private static final String OPEN_PARENTHESES = "(";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String AUTO_INCREMENT = " AUTOINCREMENT";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract List<TableInstance> getTables();

    /**
     * Return true when the migration from oldVersion was handled; false triggers drop and
     * recreate.
     */
    public abstract boolean onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion);

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //create tables
        List<String> createTables = getCreateStatements();
        for (String createTable : createTables) {
            sqLiteDatabase.execSQL(createTable);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (!this.onUpgrade(sqLiteDatabase, oldVersion)) {
            // drop all existing tables and re create them
            List<TableInstance> tables = getTables();
            // Only tables in the current getTables list are dropped; IF EXISTS keeps a missing
            // table from failing.
            for (TableInstance instance : tables) {
                sqLiteDatabase.execSQL(DROP_TABLE + instance.getTableName());
            }
            this.onCreate(sqLiteDatabase);
        }
    }

    private List<String> getCreateStatements() {
        List<String> createTables = new ArrayList<>();
        List<TableInstance> tables = getTables();
        for (TableInstance instance : tables) {
            createTables.add(getCreateStatement(instance));
        }
        return createTables;
    }

    /**
     * Example: table word with columns id (INTEGER, primary, auto-increment) and text (TEXT) gives
     * CREATE TABLE word(id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT).
     */
    private String getCreateStatement(TableInstance instance) {
        StringBuilder create = new StringBuilder(CREATE_TABLE + instance.getTableName() + OPEN_PARENTHESES);
        // Empty before the first column so the list gets no leading comma.
        String comma = "";
        for (ColumnInstance col : instance.getColumns()) {
            create.append(comma);
            comma = COMMA_SEP;
            create.append(col.getColumnName());
            // ColumnType text starts with a space, separating it from the name.
            create.append(col.getColumnType().toString());
            if (col.isPrimary()) create.append(PRIMARY_KEY);
            if (col.isAutoIncrement()) create.append(AUTO_INCREMENT);
        }
        create.append(CLOSE_PARENTHESES);
        return create.toString();
    }
}
