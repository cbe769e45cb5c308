// Stand-in for the maker's select query: a table, joins, select columns, criteria, sort columns and range,
// rendered as H2 SQL.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

    private final Table table;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private Range range;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addSortColumns(List<SortColumn> sortColumns) {
        this.sortColumns.addAll(sortColumns);
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Object deepClone() {
        SelectQueryImpl copy = new SelectQueryImpl(table);
        copy.columns.addAll(columns);
        copy.joins.addAll(joins);
        copy.sortColumns.addAll(sortColumns);
        copy.criteria = criteria;
        copy.range = range;
        return copy;
    }

    /**
     * The columns the query reads: its COUNT columns alone, if any; else, per table of the query, each
     * selected column (all of them when none is selected) and the table's primary key, in schema order.
     */
    public List<Column> getResultColumns() {
        List<Column> result = new ArrayList<>();
        for (Column column : columns) {
            if (column.count) {
                result.add(column);
            }
        }
        if (!result.isEmpty()) {
            return result;
        }
        List<String> tables = new ArrayList<>(List.of(table.name));
        for (Join join : joins) {
            tables.add(join.refTable);
        }
        for (String tableName : tables) {
            TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
            if (definition == null) {
                throw new IllegalArgumentException("No table " + tableName + " in the schema");
            }
            if (definition.getColumnNames().stream().anyMatch(name -> isSelected(tableName, name))) {
                for (String name : definition.getColumnNames()) {
                    if (isSelected(tableName, name) || definition.getPKColumns().contains(name)) {
                        result.add(new Column(tableName, name));
                    }
                }
            }
        }
        return result;
    }

    private boolean isSelected(String tableName, String name) {
        for (Column column : columns) {
            if ((column.table == null || column.table.equals(tableName)) && (column.name.equals("*") || column.name.equals(name))) {
                return true;
            }
        }
        return columns.isEmpty();
    }

    /** SELECT of the given columns (sort and range left out for COUNT); params null writes values inline. */
    public String sql(List<Column> select, List<Object> params) {
        List<String> names = new ArrayList<>();
        for (Column column : select) {
            names.add(column.sql(params));
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(names.isEmpty() ? "*" : String.join(", ", names));
        sql.append(" FROM ").append(Column.quote(table.name));
        for (Join join : joins) {
            sql.append(join.sql(params));
        }
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.sql(params));
        }
        if (select.isEmpty() || !select.get(0).count) {
            List<String> sorts = new ArrayList<>();
            for (SortColumn sortColumn : sortColumns) {
                sorts.add(sortColumn.sql());
            }
            sql.append(sorts.isEmpty() ? "" : " ORDER BY " + String.join(", ", sorts)).append(range == null ? "" : range.sql());
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return sql(columns, null);
    }
}
