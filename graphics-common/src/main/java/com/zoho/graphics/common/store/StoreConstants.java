/*
 * Shared file-extension strings for the plain data and zip formats.
 */
package com.zoho.graphics.common.store;

public class StoreConstants
{
	public static final String FORMAT_DAT = "dat";
	public static final String FORMAT_ZIP = "zip";
}
