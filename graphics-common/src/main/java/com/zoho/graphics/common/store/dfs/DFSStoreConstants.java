/*
 * Holds shared names for DFS store data: each string constant's value equals its own name, so it
 * can serve as a key or column name. The class also defines one integer threshold,
 * ATOMIC_WRITE_FILE_SIZE.
 */
package com.zoho.graphics.common.store.dfs;

public class DFSStoreConstants {

	public static final String BLOCK_ID = "BLOCK_ID";
	
	public static final String DFS_SUB_PATH = "DFS_SUB_PATH";
	
	public static final String DFS_RESOURCE_ID = "DFS_RESOURCE_ID";
	
	public static final String ENCRYPTED_FILE_SIZE = "ENCRYPTED_FILE_SIZE";
	
	public static final String FILE_TYPE = "FILE_TYPE";
	
	public static final String FILE_EXTN = "FILE_EXTN";
	
	public static final String FILE_LAST_MODIFIED_TIME = "FILE_LAST_MODIFIED_TIME";
	
	public static final String ADDED_TIME = "ADDED_TIME";
	
	public static final String DOCUMENT_ID = "DOCUMENT_ID";
	
	public static final String DEL_TIME = "DEL_TIME";
	
	public static final int ATOMIC_WRITE_FILE_SIZE = 50;
	
}
