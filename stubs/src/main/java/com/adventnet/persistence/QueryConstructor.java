// Stand-in for the maker's query builder: a select of all columns of the listed tables, each table joined
// to an earlier one through the schema's foreign keys (inner, or left where isLeftJoins says so).
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.List;

public class QueryConstructor {

    public static SelectQuery get(List<String> tables, Criteria criteria) {
        return get(tables, null, criteria);
    }

    public static SelectQuery get(List<String> tables, boolean[] isLeftJoins, Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(new Table(tables.get(0)));
        for (int i = 1; i < tables.size(); i++) {
            String table = tables.get(i);
            Criteria on = null;
            for (String earlier : tables.subList(0, i)) {
                on = on != null ? on : relation(table, earlier);
                on = on != null ? on : relation(earlier, table);
                if (on != null) {
                    query.addJoin(new Join(earlier, table, on, isLeftJoins != null && isLeftJoins[i] ? 1 : 2));
                    break;
                }
            }
            if (on == null) {
                throw new IllegalArgumentException("No foreign key relates " + table + " to " + tables.subList(0, i));
            }
        }
        query.setCriteria(criteria);
        return query;
    }

    // the foreign key columns of table that refer to referred, as criteria
    private static Criteria relation(String table, String referred) {
        Criteria on = null;
        for (String[] key : MetaDataUtil.getTableDefinitionByName(table).getForeignKeys()) {
            if (key[1].equals(referred)) {
                on = new Criteria(Column.getColumn(table, key[0]), Column.getColumn(referred, key[2]), QueryConstants.EQUAL).and(on);
            }
        }
        return on;
    }
}
