// Stand-in for the maker's update query: UPDATE of one table's columns, a value being a plain value or an
// Operation (column + value), rendered as H2 SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {

    private final String table;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Criteria criteria;

    public UpdateQueryImpl(String table) {
        this.table = table;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public void setUpdateColumn(String column, Object value) {
        values.put(column, value);
    }

    /** The UPDATE statement, or null when no column is set; params null writes values inline. */
    public String sql(List<Object> params) {
        if (values.isEmpty()) {
            return null;
        }
        List<String> sets = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            sets.add(Column.quote(entry.getKey()) + " = " + (value instanceof Column ? ((Column) value).sql(params) : Column.value(value, params)));
        }
        return "UPDATE " + Column.quote(table) + " SET " + String.join(", ", sets) + (criteria == null ? "" : " WHERE " + criteria.sql(params));
    }

    @Override
    public String toString() {
        return sql(null);
    }
}
