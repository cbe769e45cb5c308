/*
 * Stores a user's storage size in the UserStorageDetails table of the resource space's database.
 * The public updateUserSize gets the size from getUserSize, looks up the user's row by user id and
 * resource space, and either updates SIZE on that row or inserts a new row when none exists. In
 * this class, scheduleUserSizeCalculation does nothing and getUserSize returns -1.
 */
package com.zoho.graphics.common.server.storagecalculation.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.db.api.GraphicsPersistence;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.server.storagecalculation.api.UserStorageAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserStorageAPIImpl implements UserStorageAPI
{
    private static final Logger LOGGER = Logger.getLogger(UserStorageAPIImpl.class.getName());
    
    /**
     * To update user size in storage db
     * @param resourceSpace
     * @param zuid
     */
    @Override
    public void updateUserSize( String resourceSpace, long zuid ) throws Exception
    {
        try
        {
            long size = getUserSize( resourceSpace, zuid );
            // One criteria object serves both the existence check and the update, so the update
            // touches only the row that was just found.
            Criteria cri = getUserStorageCriteria(resourceSpace, zuid);
            Row row = QueryUtil.getRow("UserStorageDetails", cri, resourceSpace);
            if (row != null)
            {
                updateUserSize(resourceSpace, size, cri);
            }
            else
            {
                addUserSize(resourceSpace, zuid, size);
            }
            LOGGER.log(Level.INFO, "User Size updated for ResourceSpace: {0}, User: {1}, Total Size : {2}", new String[]
            { resourceSpace, String.valueOf(zuid), String.valueOf(size) });
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while calculating and updating user storage size for Resource space:{0}, UserId: {1}, Exception - {2}", new String[]
            { resourceSpace, String.valueOf(zuid), IOUtil.getExceptionAsString(e) });
            // Errors are logged and then rethrown, so the caller still sees the failure.
            throw e;
        }
    }
    
    /**
     * To add user size in storage db
     * @param resourceSpace
     * @param zuid
     * @param size
     */
    private void addUserSize(String resourceSpace, long zuid, long size) throws Exception
    {
        Persistence persistence = GraphicsPersistence.getInstance().getPersistence(String.valueOf(resourceSpace));
        Row row = new Row("UserStorageDetails");
        row.set("USER_ID", zuid);
        // resourceSpace is also the persistence key, and here it must be a numeric string or
        // Long.parseLong throws NumberFormatException.
        row.set("RESOURCE_SPACE", Long.parseLong(resourceSpace));
        row.set("SIZE", size);
        DataObject dataObj = persistence.constructDataObject();
        dataObj.addRow(row);
        persistence.add(dataObj);
    }
    
    /**
     * To update user size in storage db
     * @param resourceSpace
     * @param size
     * @param criteria
     */
    private void updateUserSize(String resourceSpace, long size, Criteria criteria) throws Exception
    {
        Persistence persistence = GraphicsPersistence.getInstance().getPersistence(String.valueOf(resourceSpace));
        // This private overload, chosen by its (String, long, Criteria) signature, sets SIZE on
        // every row that matches the criteria without reading them first.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("UserStorageDetails");
        updateQuery.setUpdateColumn("SIZE", size);
        updateQuery.setCriteria(criteria);
        persistence.update(updateQuery);
    }
    
    /**
     * Criteria matching the user's storage row in the given resource space
     * @param resourceSpace
     * @param zuid
     * @return
     */
    private Criteria getUserStorageCriteria(String resourceSpace, long zuid)
    {
        // Requires USER_ID to equal the user id, ANDed with a second condition on RESOURCE_SPACE
        // that uses the resource space string as given.
        Criteria cri = new Criteria(Column.getColumn("UserStorageDetails", "USER_ID"), zuid, QueryConstants.EQUAL);
        cri = cri.and(Column.getColumn("UserStorageDetails", "RESOURCE_SPACE"), resourceSpace, 0);
        return cri;
    }
    
    /**
     * To schedule job for user size calculation
     * @param resourceSpace
     * @param zuid
     */
    @Override
    public void scheduleUserSizeCalculation( String resourceSpace, Long zuid ) throws Exception
    {
        
    }
    
    /**
     * To get user current size in storage
     * @param resourceSpace
     * @param zuid
     */
    @Override
    public long getUserSize( String resourceSpace, Long zuid ) throws Exception
    {
        // Returns -1 here; updateUserSize writes whatever value this method returns.
        return -1;
    }

}
