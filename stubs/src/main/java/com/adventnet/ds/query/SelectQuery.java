// Stand-in for the maker's select query interface (implemented by SelectQueryImpl).
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    void addJoin(Join join);

    void addSortColumn(SortColumn sortColumn);

    void addSortColumns(List<SortColumn> sortColumns);

    void setRange(Range range);

    Object deepClone();
}
