// Stand-in for the maker's sort column: ORDER BY one column.
package com.adventnet.ds.query;

public class SortColumn {

    private final Column column;
    private final boolean ascending;

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this.column = new Column(tableAlias, columnName);
        this.ascending = ascending;
    }

    String sql() {
        return column.sql(null) + (ascending ? " ASC" : " DESC");
    }
}
