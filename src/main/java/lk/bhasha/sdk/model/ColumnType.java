/*
 * Maps each column type to the SQL type keyword used in CREATE TABLE text.
 */
package lk.bhasha.sdk.model;

/**
 * Column data types used when creating SQLite tables
 */
public enum ColumnType {

    TEXT_TYPE,
    INTEGER_TYPE,
    DOUBLE_TYPE;

    @Override
    public String toString() {
        String columnType;
        switch (this) {
            case TEXT_TYPE:
                // Leading space lets DBHelper append this right after the column name.
                columnType = " TEXT";
                break;
            case INTEGER_TYPE:
                columnType = " INTEGER";
                break;
            case DOUBLE_TYPE:
                columnType = " DOUBLE";
                break;
            default:
                // Reached only by constants without a case, yielding the enum name.
                columnType = super.toString();
        }
        return columnType;
    }
}
