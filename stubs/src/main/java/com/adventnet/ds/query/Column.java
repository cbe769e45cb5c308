// Stand-in for the maker's query column: a table column, "*", COUNT over one, or (Operation) column + value.
package com.adventnet.ds.query;

import java.sql.Types;
import java.util.List;

public class Column {

    final String table;
    final String name;
    boolean count;
    int type = Types.OTHER;

    public Column(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public static Column getColumn(String table, String name) {
        return new Column(table, name);
    }

    public static Column createOperation(Operation.operationType type, Column column, Object value) {
        return new Operation(column, value);
    }

    public Column count() {
        Column column = new Column(table, name);
        column.count = true;
        column.type = Types.INTEGER;
        return column;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTableAlias() {
        return table;
    }

    public String getColumnName() {
        return name;
    }

    /** SQL of the column; params null writes values inline (for toString). */
    String sql(List<Object> params) {
        String column = name.equals("*") ? "*" : quote(name);
        column = table == null ? column : quote(table) + "." + column;
        return count ? "COUNT(" + column + ")" : column;
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    static String value(Object value, List<Object> params) {
        if (params == null) {
            return value instanceof String ? "'" + value + "'" : String.valueOf(value);
        }
        params.add(value);
        return "?";
    }

    @Override
    public String toString() {
        return sql(null);
    }
}
