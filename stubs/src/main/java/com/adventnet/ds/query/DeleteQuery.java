// Stand-in for the maker's delete query: DELETE of the rows of one table that match a criteria.
package com.adventnet.ds.query;

import java.util.List;

public class DeleteQuery {

    private final String table;
    private Criteria criteria;

    public DeleteQuery(String table) {
        this.table = table;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /** The DELETE statement; params null writes values inline. */
    public String sql(List<Object> params) {
        return "DELETE FROM " + Column.quote(table) + (criteria == null ? "" : " WHERE " + criteria.sql(params));
    }
}
