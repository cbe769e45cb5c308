package com.zoho.graphics.common.server;

import com.zoho.graphics.common.constants.BuildConstants;
import com.zoho.graphics.common.server.storagecalculation.SizeCalculationHandler;
import com.zoho.graphics.common.store.StoreDataUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Loads the library's settings and store XML from the server home when the servlets start,
 * and starts the size-calculation thread (its setting decides).
 */
public class GraphicsStartupListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			// The three steps run in this order, and any failure stops the remaining ones.
			ConfigurationUtil.loadConfiguration(BuildConstants.SERVER_HOME + "/conf/", BuildConstants.SERVER_HOME + "/");
			StoreDataUtil.parseStoreXml(BuildConstants.SERVER_HOME + "/conf/graphics/store.xml");
			SizeCalculationHandler.initSizeCalculationThread();
		} catch (Exception e) {
			// Rethrown unchecked, so the web application fails to start instead of running without
			// its settings.
			throw new IllegalStateException("Could not load the settings of " + BuildConstants.SERVER_HOME, e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
