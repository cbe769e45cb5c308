// Stand-in for the maker's query result cursor over a JDBC result set; a column typed INTEGER or BIGINT
// (COUNT is INTEGER unless setType says otherwise) is read as Integer or Long.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class DataSet {

    private final ResultSet resultSet;
    private final List<Column> columns;

    public DataSet(ResultSet resultSet, List<Column> columns) {
        this.resultSet = resultSet;
        this.columns = columns;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(int index) throws SQLException {
        int type = columns.get(index - 1).type;
        return type == Types.BIGINT ? resultSet.getLong(index) : type == Types.INTEGER ? (Object) resultSet.getInt(index) : resultSet.getObject(index);
    }

    public void close() throws SQLException {
        resultSet.getStatement().close();
    }
}
