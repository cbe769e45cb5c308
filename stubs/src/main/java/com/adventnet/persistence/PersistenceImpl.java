// Stand-in for the maker's persistence bean "Persistence": runs the reads and writes of one database space
// as SQL on that space's in-memory H2 database (RelationalAPI); without a space, the default space.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistenceImpl implements Persistence {

    private interface Work<T> {
        T run(Connection connection) throws SQLException, DataAccessException;
    }

    private final String space;

    public PersistenceImpl() {
        this(null);
    }

    public PersistenceImpl(String space) {
        this.space = space;
    }

    @Override
    public DataObject constructDataObject() {
        return new DataObject();
    }

    @Override
    public DataObject add(DataObject data) throws DataAccessException {
        return run(connection -> {
            for (List<Row> rows : data.tables.values()) {
                for (Row row : rows) {
                    if (!row.stored) {
                        insert(connection, row);
                    }
                }
            }
            return data;
        });
    }

    @Override
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.setCriteria(criteria);
        return get(query);
    }

    @Override
    public DataObject get(SelectQuery query) throws DataAccessException {
        SelectQueryImpl select = (SelectQueryImpl) query;
        List<Column> columns = select.getResultColumns();
        List<Object> params = new ArrayList<>();
        String sql = select.sql(columns, params);
        return run(connection -> {
            DataObject data = new DataObject();
            Set<List<Object>> seen = new HashSet<>();
            try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, Row> rows = new LinkedHashMap<>();
                    for (int i = 0; i < columns.size(); i++) {
                        rows.computeIfAbsent(columns.get(i).getTableAlias(), Row::new).values.put(columns.get(i).getColumnName(), rs.getObject(i + 1));
                    }
                    for (Row row : rows.values()) {
                        // a row without key is the missing side of a left join; a row read twice is kept once
                        if (row.key() != null && seen.add(List.of(row.getTableName(), row.key()))) {
                            row.stored = true;
                            data.tables.computeIfAbsent(row.getTableName(), table -> new ArrayList<>()).add(row);
                        }
                    }
                }
            }
            return data;
        });
    }

    @Override
    public DataObject update(DataObject data) throws DataAccessException {
        return run(connection -> {
            for (Row row : data.deleted) {
                DeleteQuery query = new DeleteQuery(row.getTableName());
                query.setCriteria(where(row));
                List<Object> params = new ArrayList<>();
                execute(connection, query.sql(params), params);
            }
            data.deleted.clear();
            for (List<Row> rows : data.tables.values()) {
                for (Row row : rows) {
                    if (!row.stored) {
                        insert(connection, row);
                    } else if (!row.changed.isEmpty()) {
                        UpdateQueryImpl query = new UpdateQueryImpl(row.getTableName());
                        for (String column : row.changed) {
                            query.setUpdateColumn(column, row.get(column));
                        }
                        query.setCriteria(where(row));
                        List<Object> params = new ArrayList<>();
                        execute(connection, query.sql(params), params);
                        row.changed.clear();
                    }
                }
            }
            return data;
        });
    }

    @Override
    public int update(UpdateQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = ((UpdateQueryImpl) query).sql(params);
        return sql == null ? 0 : run(connection -> execute(connection, sql, params));
    }

    @Override
    public void delete(Row row) throws DataAccessException {
        DeleteQuery query = new DeleteQuery(row.getTableName());
        query.setCriteria(where(row));
        delete(query);
    }

    @Override
    public int delete(Criteria criteria) throws DataAccessException {
        DeleteQuery query = new DeleteQuery(criteria.getTableName());
        query.setCriteria(criteria);
        return delete(query);
    }

    @Override
    public int delete(DeleteQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.sql(params);
        return run(connection -> execute(connection, sql, params));
    }

    // one transaction on the space's database; SQL errors come out as DataAccessException
    private <T> T run(Work<T> work) throws DataAccessException {
        try (Connection connection = RelationalAPI.getInstance().getConnection(space)) {
            connection.setAutoCommit(false);
            try {
                T result = work.run(connection);
                connection.commit();
                return result;
            } catch (SQLException | DataAccessException | RuntimeException e) {
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    private static int execute(Connection connection, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    // the row's set columns; the database fills the generated ones, which are written back into the row
    private static void insert(Connection connection, Row row) throws SQLException {
        TableDefinition definition = MetaDataUtil.getTableDefinitionByName(row.getTableName());
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> value : row.values.entrySet()) {
            if (value.getValue() != null) {
                names.add('"' + value.getKey() + '"');
                params.add(value.getValue());
            }
        }
        List<String> generated = new ArrayList<>();
        for (String column : definition.getColumnNames()) {
            if (definition.getColumnDefinitionByName(column).isGenerated() && row.get(column) == null) {
                generated.add(column);
            }
        }
        String sql = "INSERT INTO \"" + row.getTableName() + "\" (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql, generated.toArray(new String[0]))) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                if (!generated.isEmpty() && keys.next()) {
                    for (int i = 0; i < generated.size(); i++) {
                        row.values.put(generated.get(i), keys.getObject(i + 1));
                    }
                }
            }
        }
        row.stored = true;
        row.changed.clear();
    }

    // the row's key, or all its set values when it has none
    private static Criteria where(Row row) throws DataAccessException {
        Criteria criteria = null;
        for (String column : row.key() != null ? row.keyColumns() : new ArrayList<>(row.values.keySet())) {
            criteria = new Criteria(Column.getColumn(row.getTableName(), column), row.get(column), QueryConstants.EQUAL).and(criteria);
        }
        if (criteria == null) {
            throw new DataAccessException("The row has no value to find it by: " + row);
        }
        return criteria;
    }
}
