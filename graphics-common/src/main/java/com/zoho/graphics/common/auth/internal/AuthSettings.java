/*
 * Picks implementation classes for user info, user utilities, cryptography and the security
 * wrapper, and creates them by reflection. A referrer int, taken from ApplicationContext's user
 * context unless it is passed in, chooses the user-info class through a fixed switch. The same
 * referrer chooses the user-util class from UserClassUtil's XML-loaded map, so that map must be
 * loaded first. The crypto and security-wrapper class names come from configuration properties,
 * and only the security wrapper is cached as one shared instance.
 */
package com.zoho.graphics.common.auth.internal;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.auth.util.UserClassUtil;
import com.zoho.graphics.common.crypto.CryptoInterface;
import com.zoho.graphics.common.security.SecurityWrapperAPI;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.user.UserInfoAPI;
import com.zoho.graphics.common.user.UserUtil;
import com.zoho.graphics.common.user.internal.ZSUserInfoAPIImpl;
import com.zoho.graphics.common.util.ConfigurationUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthSettings {
	private static Logger logger  =  Logger.getLogger(AuthSettings.class.getName());
	private static SecurityWrapperAPI securityWrapperAPI = null;
	/**
	 * Most referrers share ZSUserInfoAPIImpl. PPS and JIRA load a fixed class, and WFH loads the
	 * class named by WFH_IAM_IMPL. Each call creates a new instance, and an unlisted referrer
	 * returns null.
	 */
	public static UserInfoAPI getUserInfoAPI(int referrer) throws Exception {
		UserInfoAPI userInfoAPI = null;
		logger.log(Level.INFO, "getUserInfoAPI referrer :::::::: {0} ",new String[]{String.valueOf(referrer)});
		
		switch(referrer) {
			case ApplicationContext.REFERRER_REMOTEAPI :
			case ApplicationContext.REFERRER_DOCS :
			case ApplicationContext.REFERRER_MAIL :
			case ApplicationContext.REFERRER_GDRIVE :
			case ApplicationContext.REFERRER_FIRSTDRAFT :
			case ApplicationContext.REFERRER_SHOW_TIME :
			case ApplicationContext.REFERRER_MS_PLUGIN :
			case ApplicationContext.REFERRER_SHOW :
			case ApplicationContext.REFERRER_SLACK :
			case ApplicationContext.REFERRER_SHOWLIBRARY :
			case ApplicationContext.REFERRER_SHOWASSET :
			case ApplicationContext.REFERRER_ZANALYTICS :
			case ApplicationContext.REFERRER_ZCRM :
			case ApplicationContext.REFERRER_ZMEETING :
			case ApplicationContext.REFERRER_ANALYTICSPLUS :
			case ApplicationContext.REFERRER_TRAINERCENTRAL :
			case ApplicationContext.REFERRER_ZWEBINAR :
				userInfoAPI = new ZSUserInfoAPIImpl();
				break;
			case ApplicationContext.REFERRER_PPS :
			case ApplicationContext.REFERRER_JIRA :
				userInfoAPI = (UserInfoAPI)(Class.forName("com.pps.confluence.util.PPSUserUtil").newInstance());
				break;
			case ApplicationContext.REFERRER_WFH :
				userInfoAPI = (UserInfoAPI)(Class.forName(ConfigurationUtil.getProperty("WFH_IAM_IMPL")).newInstance());
				break;
		}
		return userInfoAPI;
	}
	public static UserInfoAPI getUserInfoAPI() throws Exception {

		int referrer = ApplicationContext.getUserContext();
		
		return getUserInfoAPI(referrer);
	}
	public static UserUtil getUserClass() throws Exception {
		return getUserClassFromReferrer(ApplicationContext.getUserContext());
	}
	
	/**
	 * If the given referrer fails, for example because it has no map entry, this retries with the
	 * current user context. If that also fails, it prints the stack trace and returns null.
	 */
	public static UserUtil getUserClass(int referrer) throws Exception {
		try {
				return getUserClassFromReferrer(referrer);
		}
		catch(Exception ex) {
			logger.log(Level.INFO, " Exception while getting user class "+ IOUtil.getExceptionAsString(ex));
			try {
						return getUserClassFromReferrer(ApplicationContext.getUserContext());
			}
			catch(Exception e) {
					e.printStackTrace();
			}
		}
		return null;
	}
	private static UserUtil getUserClassFromReferrer(int referrer) throws Exception {
		
		// An unknown referrer leaves userClass null, so the next line throws, and
		// getUserClass(int) catches that to fall back.
		Map userClass = (Map)UserClassUtil.userClasses.get(referrer);
		
		String className = (String)userClass.get("className");
		return (UserUtil)Class.forName(className).newInstance();
	}
	public static CryptoInterface getCryptoClass() throws Exception {
		
		String className =  ConfigurationUtil.getProperty("Crypto_Class");
		return (CryptoInterface)Class.forName(className).newInstance();
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance. The property is read
	 * on every call but is used only while no instance exists.
	 */
	public static synchronized SecurityWrapperAPI getSecurityWrapper() throws Exception {
		String className = ConfigurationUtil.getProperty("SecurityWrapper_Class");
		if(securityWrapperAPI == null)
		{
			securityWrapperAPI = (SecurityWrapperAPI)Class.forName(className).newInstance();
		}
		return securityWrapperAPI;
	}
}
