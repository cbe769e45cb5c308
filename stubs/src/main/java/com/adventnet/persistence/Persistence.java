// Stand-in for the maker's persistence bean interface: reads and writes of one database space
// (implemented by PersistenceImpl, the bean "Persistence").
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence {

    DataObject constructDataObject();

    /** Inserts the DataObject's new rows; generated primary keys are written back into them. */
    DataObject add(DataObject data) throws DataAccessException;

    DataObject get(String tableName, Criteria criteria) throws DataAccessException;

    DataObject get(SelectQuery query) throws DataAccessException;

    /** Writes the DataObject's deleted, new and changed rows. */
    DataObject update(DataObject data) throws DataAccessException;

    int update(UpdateQuery query) throws DataAccessException;

    void delete(Row row) throws DataAccessException;

    int delete(Criteria criteria) throws DataAccessException;

    int delete(DeleteQuery query) throws DataAccessException;
}
