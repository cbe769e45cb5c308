package com.zoho.graphics.common.locale.info;

import java.util.Locale;

/**
 * Wraps one Locale; the getters read it directly, so it must be non-null before getLanguage or
 * getCountry is called.
 */
public class LocaleInformation
{
	private Locale myLocale;

	public Locale getMyLocale()
	{
		return myLocale;
	}

	public void setLocale(Locale locale)
	{
		this.myLocale = locale;
	}

	/**
	 * gets the language code
	 * @return String
	 */
	public String getLanguage()
	{
		return myLocale.getLanguage();
	}

	/**
	 * gets country code
	 * @return String
	 */
	public String getCountry()
	{
		return myLocale.getCountry();
	}

	public LocaleInformation(Locale locale)
	{
		setLocale(locale);
	}
}
