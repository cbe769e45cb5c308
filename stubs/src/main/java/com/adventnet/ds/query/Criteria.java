// Stand-in for the maker's query criteria: column = value (or column), column IN values, and their AND;
// renders SQL and also filters rows held in a DataObject (by column name).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Criteria {

    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        if (comparator != QueryConstants.EQUAL && comparator != QueryConstants.IN) {
            throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
    }

    private Criteria(Criteria left, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = 0;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria criteria) {
        return criteria == null ? this : new Criteria(this, criteria);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    /** Table of the first column named. */
    public String getTableName() {
        return left != null ? left.getTableName() : column.table;
    }

    /** SQL of the condition; params null writes values inline (for toString). */
    public String sql(List<Object> params) {
        if (left != null) {
            return "(" + left.sql(params) + " AND " + right.sql(params) + ")";
        }
        String sql = column.sql(params);
        if (value instanceof Column) {
            return sql + " = " + ((Column) value).sql(params);
        }
        if (comparator == QueryConstants.EQUAL) {
            return value == null ? sql + " IS NULL" : sql + " = " + Column.value(value, params);
        }
        List<Object> values = values();
        if (values.isEmpty()) {
            return "1 = 0";
        }
        List<String> marks = new ArrayList<>();
        for (Object v : values) {
            marks.add(Column.value(v, params));
        }
        return sql + " IN (" + String.join(", ", marks) + ")";
    }

    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object actual = row.get(column.name);
        if (value instanceof Column) {
            return same(actual, row.get(((Column) value).name));
        }
        for (Object v : comparator == QueryConstants.IN ? values() : Collections.singletonList(value)) {
            if (same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> values() {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values;
    }

    // Values of different Java types (Long and String, say) match when their texts do.
    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : Objects.equals(a.toString(), b.toString());
    }

    @Override
    public String toString() {
        return sql(null);
    }
}
