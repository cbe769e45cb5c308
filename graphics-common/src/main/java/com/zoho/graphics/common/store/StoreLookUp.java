package com.zoho.graphics.common.store;

import com.zoho.graphics.common.store.dfs.CommonDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;

/**
 * This class is used to get the actual dfsStore  objects
 */

public class StoreLookUp {
	
	/**
	 * Null if Collab_DFSStore is unset; otherwise a new instance each call.
	 */
	public static CommonDFSStore getDFSStore() throws Exception{
		String dfsClass = ConfigurationUtil.getProperty("Collab_DFSStore");
		if(dfsClass!=null){
			Class dfsObj = Class.forName(dfsClass);
			// Needs a no-arg constructor; other types throw ClassCastException.
			return (CommonDFSStore)dfsObj.newInstance();
		}
		return null;
	}

}
