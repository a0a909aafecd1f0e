/*
 * Describes one table column: its name, its type, and whether it is a primary key and
 * auto-incrementing. All four values are fixed at construction, since there are no setters.
 */
package lk.bhasha.sdk.model;

/**
 * A column of a database table
 */
public class ColumnInstance {
    private String columnName;
    private ColumnType columnType;
    private boolean primary;
    private boolean autoIncrement;

    public ColumnInstance(String columnName, ColumnType columnType, boolean primary, boolean autoIncrement) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.primary = primary;
        this.autoIncrement = autoIncrement;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
