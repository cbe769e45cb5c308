// Stand-in for the maker's column operation: a column plus a value, used as an update value.
package com.adventnet.ds.query;

import java.util.List;

public class Operation extends Column {

    public enum operationType { ADD }

    private final Object operand;

    Operation(Column column, Object operand) {
        super(column.table, column.name);
        this.operand = operand;
    }

    @Override
    String sql(List<Object> params) {
        return super.sql(params) + " + " + value(operand, params);
    }
}
