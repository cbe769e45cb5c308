// Stand-in for the maker's query join: the referenced table joined on a criteria, type 2 inner, 1 left.
package com.adventnet.ds.query;

import java.util.List;

public class Join {

    final String refTable;
    private final Criteria criteria;
    private final int joinType;

    public Join(String baseTable, String refTable, Criteria criteria, int joinType) {
        this.refTable = refTable;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    String sql(List<Object> params) {
        return (joinType == 2 ? " INNER JOIN " : " LEFT JOIN ") + Column.quote(refTable) + " ON " + criteria.sql(params);
    }
}
