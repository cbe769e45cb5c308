/*
 * Gives each thread its own ContextObject, so code running for a request can read the document and
 * user context codes without passing them through every call. setAppContext must run on a thread
 * before the static getters, which read straight through to the object stored for that thread. The
 * REFERRER constants are fixed integer codes published next to this context.
 */
package com.zoho.graphics.common.server;

public class ApplicationContext {
	
	public static final int REFERRER_REMOTEAPI  = 0;
	public static final int REFERRER_DOCS       = 1;
	public static final int REFERRER_MAIL       = 2;
	public static final int REFERRER_GDRIVE     = 3;
	public static final int REFERRER_FIRSTDRAFT = 4;
	public static final int REFERRER_SHOW_TIME  = 5;
	public static final int REFERRER_MS_PLUGIN  = 6;
	public static final int REFERRER_SHOW       = 7;
	public static final int REFERRER_PPS        = 10;
	public static final int REFERRER_JIRA       = 11;
	public static final int REFERRER_SLACK      = 12;
	public static final int REFERRER_WFH        = 13;
	public static final int REFERRER_SHOWLIBRARY= 14;
	public static final int REFERRER_SHOWASSET  = 15; 
	public static final int REFERRER_GRAPHICS   = 16; 
	public static final int REFERRER_STARTWITH  = 17; 
	public static final int REFERRER_ZANALYTICS = 18;
	public static final int REFERRER_ZCRM       = 19;
	public static final int REFERRER_ZMEETING   = 20;
	public static final int REFERRER_ANALYTICSPLUS = 21;
	public static final int REFERRER_TRAINERCENTRAL = 22;
	public static final int REFERRER_ZWEBINAR   = 23;

	/**
	 * Each thread sees only its own value, and a pooled thread keeps the last value set on it
	 * until that value is overwritten.
	 */
	private static final ThreadLocal<ContextObject> APP_CONTEXT = new ThreadLocal<ContextObject>();
	
	public static ContextObject getAppContext()
	{
		return APP_CONTEXT.get();
	}
	
	public static void setAppContext(ContextObject contextObject) 
	{
		APP_CONTEXT.set(contextObject);
	}

	/**
	 * Needs setAppContext to have run on this thread first; with nothing stored, get returns null
	 * and this call throws NullPointerException, and getUserContext behaves the same way.
	 */
	public static int getDocumentContext()
	{
		return APP_CONTEXT.get().getDocumentContext();
	}
	
	public static int getUserContext()
	{
		return APP_CONTEXT.get().getUserContext();
	}
}
