/*
 * Lets BasicDAO read a record's column values, key column name and key value.
 */
package lk.bhasha.sdk.model;

public interface DBDataInstance {
    Object getValueOfColumnName(String columnName);
    String getIndexColumn();
    int getColumnIndex();
}
