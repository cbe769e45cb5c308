// Stand-in for the maker's table metadata: columns in schema order, primary key and foreign keys.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableDefinition {

    private final Map<String, ColumnDefinition> columns = new LinkedHashMap<>();
    private final List<String> pkColumns = new ArrayList<>();
    private final List<String[]> foreignKeys = new ArrayList<>();

    public ColumnDefinition getColumnDefinitionByName(String name) {
        return columns.get(name);
    }

    public List<String> getColumnNames() {
        return new ArrayList<>(columns.keySet());
    }

    public List<String> getPKColumns() {
        return pkColumns;
    }

    /** Each foreign key column as {column, referenced table, referenced column}. */
    public List<String[]> getForeignKeys() {
        return foreignKeys;
    }

    public void addColumn(ColumnDefinition column) {
        columns.put(column.getColumnName(), column);
    }
}
