/*
 * Generic access to one SQLite table: a subclass supplies the table description via getTable and a
 * row mapping via cursorToObject, and queries run on the inherited mDatabase. addData works as an
 * upsert, probing for the record's key before inserting or updating.
 */
package lk.bhasha.sdk.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.model.ColumnInstance;
import lk.bhasha.sdk.model.DBDataInstance;
import lk.bhasha.sdk.model.TableInstance;

public abstract class BasicDAO extends DBManager {

    private TableInstance table;

    /**
     * getTable runs before subclass constructor bodies, so it must not rely on fields they set.
     */
    public BasicDAO() {
        table = getTable();
    }

    /**
     * True when any row has colName equal to colId, compared as quoted text.
     */
    public boolean checkIfDataAvailable(int colId, String tableName, String colName) {
        String selectQuery = "";
        selectQuery = selectQuery.concat("SELECT * FROM ").concat(tableName);
        selectQuery = selectQuery.concat(" WHERE ").concat(colName).concat("='");
        selectQuery = selectQuery.concat(String.valueOf(colId)).concat("'");
        Cursor result = mDatabase.rawQuery(selectQuery, null);
        boolean isAvailable = result.moveToFirst();
        result.close();
        return isAvailable;
    }

    /**
     * Fetches every row and returns the cursor size; 0 for an empty table.
     */
    public int countRows() {
        String selectQuery = "";
        selectQuery = selectQuery.concat("SELECT * FROM ").concat(table.getTableName()).concat(";");
        Cursor result = mDatabase.rawQuery(selectQuery, null);
        int cnt = result.getCount();
        result.close();
        return cnt;
    }

    /**
     * Each declared column gets the string form of the record's value; the key pair is added only
     * for a new row.
     */
    public boolean addData(DBDataInstance dataInstance) {
        boolean success = true;
        ContentValues val = new ContentValues();
        boolean isDataAlreadyExist = checkIfDataAvailable(dataInstance.getColumnIndex(),
                table.getTableName(), dataInstance.getIndexColumn());
        //add object value
        List<ColumnInstance> columns = table.getColumns();
        for (ColumnInstance c : columns) {
            val.put(c.getColumnName(), String.valueOf(dataInstance.getValueOfColumnName(c.getColumnName())));
        }
        if (!isDataAlreadyExist) {
            //add primary key value( column index)
            val.put(dataInstance.getIndexColumn(), dataInstance.getColumnIndex());
            // insert signals failure with -1.
            if (mDatabase.insert(table.getTableName(), null, val) == -1)
                success = false;
        } else {
            String WHERE_CLAUSE = dataInstance.getIndexColumn() + "=?";
            String[] WHERE_ARGS = {String.valueOf(dataInstance.getColumnIndex())};
            int noOfUpdatedRows = mDatabase.update(table.getTableName(), val, WHERE_CLAUSE, WHERE_ARGS);
            // Exactly one changed row counts as success; zero or several matches return false.
            if (noOfUpdatedRows != 1) success = false;
        }
        return success;
    }

    public ArrayList<? extends DBDataInstance> getAllData() {
        ArrayList<DBDataInstance> dataList = new ArrayList<DBDataInstance>();
        Cursor cursor = mDatabase.query(table.getTableName(),
                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            dataList.add(cursorToObject(cursor));
        }
        cursor.close();
        return dataList;
    }

    /**
     * First matching row, or null when none matches.
     */
    public DBDataInstance getItem(String columnName, int columnIndex) {
        DBDataInstance obj = null;
        Cursor cursor = mDatabase.query(table.getTableName(), null,
                columnName + " =?", new String[]{String.valueOf(columnIndex)}, null, null, null);
        if (cursor.moveToFirst()) {
            obj = cursorToObject(cursor);
        }
        cursor.close();
        return obj;
    }

    /**
     * Maps the cursor's current row; getAllData moves the cursor itself.
     */
    public abstract DBDataInstance cursorToObject(Cursor cursor);

    public abstract TableInstance getTable();
}
