/*
 * Starts the mail library service and sets the JVM system properties it works with, but only when
 * the IS_HBASE_ENABLED configuration flag is true; with the flag off both methods do nothing. All
 * of the properties are derived from one server home path. A failure while starting is logged and
 * turned into a ServletException.
 */
package com.zoho.graphics.common.service;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.mail.client.service.LibraryServiceImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

public class HBaseServiceUtil {
	
	public static Logger logger = Logger.getLogger(HBaseServiceUtil.class.getName());
	
	public static void startHBaseService(String strServiceName) throws ServletException {
		boolean isHBaseEnabled = Configuration.getBoolean("IS_HBASE_ENABLED");
		if (isHBaseEnabled) {
			try {
				logger.log(Level.INFO, "Inside going to start the ZMLibrary Service #################### ");
				LibraryServiceImpl.getInstance().start(strServiceName);
			} catch (Exception ex) {
				logger.log(Level.SEVERE, " Exception occurred while start the Mail LibraryService : {0}", 
						IOUtil.getExceptionAsString(ex));
				// The ServletException thrown here carries no message or cause, so the log entry
				// above is the only record of the original failure.
				throw new ServletException();
			}
		}
	}
	
	public static void initHBaseServiceConstants(String server_home) {
		boolean isHBaseEnabled = Configuration.getBoolean("IS_HBASE_ENABLED");
		if (isHBaseEnabled) {
			System.setProperty("server.home",server_home);
			System.setProperty("zmlib.use.jcl","true");
			System.setProperty("server.dir",server_home);
			System.setProperty("service.private.key.dir",server_home+"/conf/mail");
			System.setProperty("zmservice.resourcepath",server_home+"/conf/mail");
		}

	}
}
