/*
 * Hands out persistence and collaboration beans by looking them up by name through BeanUtil,
 * optionally scoped to a database space. One shared instance is created on the first getInstance
 * call and reused afterwards. The cache lookups read the bean name from the CACHE_PERSISTENCE
 * configuration value on each call, so that setting decides which persistence they return.
 */
package com.zoho.graphics.common.db.api;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.zoho.conf.Configuration;

public class GraphicsPersistence {

	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static GraphicsPersistence graphicsPersistence = null;

	public static GraphicsPersistence getInstance() {

		if (graphicsPersistence == null)

			graphicsPersistence = new GraphicsPersistence();

		return graphicsPersistence;

	}

	public Persistence getPersistence(String dbSpace) throws Exception {
		return (Persistence) BeanUtil.lookup("Persistence", dbSpace);
	}

	public Persistence getPersistence(String persistence, String dbSpace) throws Exception {
		return (Persistence) BeanUtil.lookup(persistence, dbSpace);
	}

	public Persistence getPersistence() throws Exception {
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	public Persistence getCachePersistence(String dbSpace) throws Exception {
		String cachePersistence = Configuration.getString("CACHE_PERSISTENCE");
		return (Persistence) BeanUtil.lookup(cachePersistence, dbSpace);
	}

	public Persistence getCachePersistence() throws Exception {
		String cachePersistence = Configuration.getString("CACHE_PERSISTENCE");
		return (Persistence) BeanUtil.lookup(cachePersistence);
	}

	public Collaboration getCollaborationBean() throws Exception {
		return (Collaboration) BeanUtil.lookup("CollaborationBean");
	}

}
