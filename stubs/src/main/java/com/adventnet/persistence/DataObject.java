// Stand-in for the maker's DataObject: rows of several tables, read from or to be written to a space's
// database; keeps the rows deleted from it until Persistence.update writes the deletion.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataObject {

    final Map<String, List<Row>> tables = new LinkedHashMap<>();
    final List<Row> deleted = new ArrayList<>();

    public void addRow(Row row) throws DataAccessException {
        if (indexOf(row) >= 0) {
            throw new DataAccessException("The row is already in the DataObject: " + row);
        }
        tables.computeIfAbsent(row.getTableName(), table -> new ArrayList<>()).add(row);
    }

    public void updateRow(Row row) throws DataAccessException {
        int index = indexOf(row);
        if (index < 0) {
            throw new DataAccessException("The row is not in the DataObject: " + row);
        }
        Row old = tables.get(row.getTableName()).set(index, row);
        if (old != row) {
            row.stored = old.stored;
            row.changed.addAll(row.values.keySet());
        }
    }

    public void deleteRows(String table, Criteria criteria) throws DataAccessException {
        for (Iterator<Row> rows = tables.getOrDefault(table, new ArrayList<>()).iterator(); rows.hasNext();) {
            Row row = rows.next();
            if (criteria == null || criteria.matches(row)) {
                rows.remove();
                if (row.stored) {
                    deleted.add(row);
                }
            }
        }
    }

    public Iterator<Row> getRows(String table) {
        return getRows(table, null);
    }

    public Iterator<Row> getRows(String table, Criteria criteria) {
        return select(table, criteria).iterator();
    }

    public Row getRow(String table) {
        return getRow(table, null);
    }

    public Row getRow(String table, Criteria criteria) {
        List<Row> rows = select(table, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getFirstRow(String table) {
        return getRow(table);
    }

    public int size(String table) {
        return tables.getOrDefault(table, new ArrayList<>()).size();
    }

    public boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    /** A DataObject holding this one's rows of the table that match the criteria. */
    public DataObject getDataObject(String table, Criteria criteria) {
        DataObject data = new DataObject();
        data.tables.put(table, select(table, criteria));
        return data;
    }

    private List<Row> select(String table, Criteria criteria) {
        List<Row> rows = new ArrayList<>();
        for (Row row : tables.getOrDefault(table, new ArrayList<>())) {
            if (criteria == null || criteria.matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    // the same row object, or a row of the same table with the same primary key
    private int indexOf(Row row) {
        List<Row> rows = tables.getOrDefault(row.getTableName(), new ArrayList<>());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row || (row.key() != null && Objects.equals(rows.get(i).key(), row.key()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return tables.toString();
    }
}
