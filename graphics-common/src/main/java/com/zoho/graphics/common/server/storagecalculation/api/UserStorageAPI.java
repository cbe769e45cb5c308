package com.zoho.graphics.common.server.storagecalculation.api;

/**
 * Tracks storage per user by resource space and zuid; updateUserSize takes a primitive long, so
 * unlike the other methods it cannot receive a null zuid.
 */
public interface UserStorageAPI
{
    
    /**
     * To schedule job for user size calculation
     * @param resourceSpace
     * @param zuid
     */
    public void scheduleUserSizeCalculation( String resourceSpace, Long zuid ) throws Exception;
    
    /**
     * To get user current size in storage
     * @param resourceSpace
     * @param zuid
     */
    public long getUserSize( String resourceSpace, Long zuid ) throws Exception;
    
    /**
     * To update user size in storage db
     * @param resourceSpace
     * @param zuid
     */
    public void updateUserSize( String resourceSpace, long zuid ) throws Exception;
}
