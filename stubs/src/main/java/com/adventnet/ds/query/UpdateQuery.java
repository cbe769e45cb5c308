// Stand-in for the maker's update query interface (implemented by UpdateQueryImpl).
package com.adventnet.ds.query;

public interface UpdateQuery {

    void setCriteria(Criteria criteria);

    void setUpdateColumn(String column, Object value);
}
