// Stand-in for the maker's row: values of one table's columns, by name or by 1-based index in the schema's
// column order; values are kept in the Java type the column reads back as.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Row {

    private final String tableName;
    final Map<String, Object> values = new HashMap<>();
    // columns set since the row was last read or written; stored: the row is in the database
    final Set<String> changed = new HashSet<>();
    boolean stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public Object get(int index) {
        return get(getColumns().get(index - 1));
    }

    public void set(String column, Object value) {
        ColumnDefinition definition = definition().getColumnDefinitionByName(column);
        values.put(column, value == null || definition == null ? value : definition.convert(value));
        changed.add(column);
    }

    public void set(int index, Object value) {
        set(getColumns().get(index - 1), value);
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getColumns() {
        return definition().getColumnNames();
    }

    public List<String> getPKColumns() {
        return definition().getPKColumns();
    }

    /** The columns that tell rows apart: the primary key, or all columns when the table has none. */
    List<String> keyColumns() {
        return getPKColumns().isEmpty() ? getColumns() : getPKColumns();
    }

    /** The key values, or null when a primary key value (or, without primary key, every value) is missing. */
    List<Object> key() {
        List<Object> key = new ArrayList<>();
        for (String column : keyColumns()) {
            key.add(values.get(column));
        }
        return getPKColumns().isEmpty() ? (key.stream().allMatch(Objects::isNull) ? null : key) : (key.contains(null) ? null : key);
    }

    private TableDefinition definition() {
        TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
        if (definition == null) {
            throw new IllegalArgumentException("No table " + tableName + " in the schema");
        }
        return definition;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
