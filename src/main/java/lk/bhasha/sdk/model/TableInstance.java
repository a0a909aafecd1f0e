/*
 * Pairs a table name with its ColumnInstance list, both set only by the constructor. getColumns
 * returns the very list it was given, so every holder of it sees changes made to it.
 */
package lk.bhasha.sdk.model;

import java.util.List;

/**
 * A database table: its name and columns
 */
public class TableInstance {
    private String tableName;
    private List<ColumnInstance> columns;

    public TableInstance(String tableName, List<ColumnInstance> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColumnInstance> getColumns() {
        return columns;
    }
}
