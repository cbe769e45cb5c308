package com.zoho.graphics.common.locale.util;

import com.zoho.components.server.util.I18NUtil;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.locale.info.LocaleInformation;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LocaleUtil
{
	private static Logger logger = Logger.getLogger(LocaleUtil.class.getName());

	/**
	 * Pairs of language code and a second value. The second value is compared, ignoring case, with
	 * the user's language variant or country only for languages listed in multipleLangSupported.
	 * For every other language only the first value is checked.
	 */
	public static String[][] languageSupported = new String[][] {
		// language code and country code (or variant) pairs
		{ "en", "US" },
		{ "ja", "Japanese" },
		{ "zh", "CN" },
		{ "fr", "FR" },
		{ "de", "DE" },
		{ "nl", "NL" },
		{ "it", "IT" },
		{ "sv", "SE" },
		{ "es", "Spanish" },
		{ "pt", "BR" },
		{ "pt", "EU" },
		{ "da", "Danish" },
		{ "tr", "TR" },
		{ "pl", "PL" },
		{ "ko", "KR" },
		{ "ru", "RU" },
		{ "bg", "BG" },
		{ "hr", "HR" },
		{ "in", "ID" },
		{ "vi", "VN" },
		{ "ms", "MY" },
		{ "ms", "IN" },
		{ "ar", "IN" },
		{ "th", "TH" },
		{ "as", "IN" },
		{ "bn", "IN" },
		{ "gu", "IN" },
		{ "hi", "IN" },
		{ "kn", "IN" },
		{ "mr", "IN" },
		{ "pa", "IN" },
		{ "ta", "IN" },
		{ "te", "IN" },
		{ "my","MM"},
		{"ks","IN"},
		{"ml","IN"},
		{"ne","IN"},
		{"or","IN"},
		{"sa","IN"},
		{"sd","IN"},
		{"ur","IN"},
		{"doi","IN"},//Dogri
		{"mai","IN"}, //Maithili
		{"sat","IN"}, //Santali
		{"brx","IN"}, //Bodo
		{"mni","IN"}, //Manipuri
		{"kok","IN"} //Konkani
	};
	/**
	 * Only the first column is read here. A language listed here is accepted only when its variant
	 * or country matches a row in languageSupported; otherwise it falls back to en_US.
	 */
	public static String[][] multipleLangSupported = new String[][] {
		// language codes that have more than one supported variant
		{ "pt", "BR" },
		{ "pt", "EU" },
		{ "en", "US" },
		{ "ko", "KR" }//korean
	};

	/**
	 * Fetches the user's locale and caches it in the http session. The language is chosen in this order:
	 * the rebrand configuration, the request param "lang", the request param or attribute "LANGUAGE",
	 * the current user's preferences, and finally the locale of the request.
	 * @param httpReq
	 * @return LocaleInformation
	 * @throws Exception
	 */
	public static LocaleInformation getLocaleInfo(HttpServletRequest httpReq) throws Exception
	{
		// getSession() creates a session when none exists, so the cached locale below is always
		// stored.
		HttpSession session = httpReq.getSession();
		String isRemoteApiMode = (String) httpReq.getAttribute("isRemoteApiMode");
		String lang = null, countryCode = null;

		// The "lang" parameter wins over the "LANGUAGE" parameter, which wins over the "LANGUAGE"
		// attribute.
		String iamLang = httpReq.getParameter("lang");
		if (iamLang == null)
		{
			iamLang = httpReq.getParameter("LANGUAGE");
			if (iamLang == null && httpReq.getAttribute("LANGUAGE") != null)
			{
				iamLang = (String) httpReq.getAttribute("LANGUAGE");
			}
		}
		// The country is read separately and is used only when the language also came from the
		// request.
		String iamCountry = httpReq.getParameter("COUNTRY");
		if (iamCountry == null)
		{
			iamCountry = (String) httpReq.getAttribute("COUNTRY");
		}

		String rebrand = ConfigurationUtil.getProperty("Rebrand");
		// Rebrand applies only when the property is exactly "true" and a language code is
		// configured. RebrandCountryCode may still be null.
		if (rebrand != null && rebrand.equals("true") && ConfigurationUtil.getProperty("RebrandLangCode") != null)
		{

			lang = ConfigurationUtil.getProperty("RebrandLangCode");
			countryCode = ConfigurationUtil.getProperty("RebrandCountryCode");

		}
		else if (iamLang != null)
		{
			lang = iamLang;
			countryCode = iamCountry;
		}
		else
		{
			// With no current user, or a stored language of "default", the request locale is used.
			// If no Accept-Language header was sent, that is the server's default locale.
			UserInfo currUserInfo = AuthSettings.getUserClass(ApplicationContext.REFERRER_GRAPHICS).getCurrentUserInfo();
			if (currUserInfo != null)
			{
				lang = currUserInfo.getLanguage();
				countryCode = currUserInfo.getCountry();
			}
			if (lang == null || lang.equals("default"))
			{
				// fall back to the locale sent with the request
				Locale sysLocale = httpReq.getLocale();
				lang = sysLocale.getLanguage();
				countryCode = sysLocale.getCountry();

			}
		}

		//if the locale is unchanged reuse the object stored in the session, otherwise replace it with a new one
		Locale locale = getUserLocale(lang, countryCode);
		LocaleInformation localeInfo = null;

		//check if LocaleObject is available in the session
		try
		{
			// Any failure reading the cached value is treated as no cached value.
			localeInfo = (LocaleInformation) session.getAttribute("LocaleVal");
		}
		catch (Exception e)
		{
			localeInfo = null;
		}

		if (localeInfo != null)
		{
			//if locale exists check if previous locale was same or not
			Locale prevLocale = (Locale) session.getAttribute("UserLocale");

			String currentLocale = locale.toString();

			// Locales are compared by their string form, e.g. "pt_BR" against "pt_EU".
			if (currentLocale.equals(prevLocale.toString()))
			{
				//return previous LocaleObject if the locale didn't change
				return localeInfo;
			}
			else
			{
				//if previous and current locale aren't same then remove previous Locale from Session
				session.removeAttribute("LocaleVal");
			}
		}
		//if Locale is null/the language is changed. then create new Object
		localeInfo = new LocaleInformation(locale);
		// stored the locale info into the http session
		session.setAttribute("LocaleVal", localeInfo);
		session.setAttribute("UserLocale", locale);
		// Finally return the LocaleInfo
		return localeInfo;
	}

	/**
	 * fetches the user locale corresponding to the email ID
	 * @param emailId
	 * @return Locale
	 */
	public static Locale getUserLocale(String emailId)
	{

		// en_US is kept when the user lookup fails or the user has no language or country set.
		String languageCode = "en", countryCode = "US";

		String rebrand = ConfigurationUtil.getProperty("Rebrand");
		if (rebrand != null && rebrand.equals("true") && ConfigurationUtil.getProperty("RebrandLangCode") != null)
		{

			languageCode = ConfigurationUtil.getProperty("RebrandLangCode");
			countryCode = ConfigurationUtil.getProperty("RebrandCountryCode");

		}
		else
		{
			try
			{
				// Any exception here, including a null user, is only logged at INFO level and the
				// defaults are kept.
				UserInfo userInfoObj = AuthSettings.getUserClass(ApplicationContext.REFERRER_GRAPHICS).getUserInfo(emailId);

				//set the Language based on the user's preferences, keeping the default when none is set
				String iamLang = userInfoObj.getLanguage();
				String iamCountry = userInfoObj.getCountry();

				if (iamLang != null)
				{
					languageCode = iamLang;
				}

				//set the country based on the user's preferences
				if (iamCountry != null)
				{
					countryCode = iamCountry;
				}

			}
			catch (Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", new Object[] { IOUtil.getExceptionAsString(e) });
			}
		}
		//get the user Locale based on the LanguageCode and country Code
		Locale locale = getUserLocale(languageCode, countryCode);
		return locale;
	}

	/**
	 * This method is to fetch user locale by Language code and country code, validated against languageSupported[][].
	 * Unsupported languages fall back to en_US.
	 * @param userLangCode
	 * @param userCountryCode
	 * @return Locale
	 */
	public static Locale getUserLocale(String userLangCode, String userCountryCode)
	{
		// Examples: ("fr","FR") gives a language-only "fr" locale, because the country is taken
		// only for languages with several variants. ("pt","BR") gives pt_BR. ("pt","PT") with no
		// matching variant gives en_US. ("xx","YY") gives en_US.
		String[][] suppLangs = languageSupported;
		String[][] multiLangCode = multipleLangSupported;
		String langCode = "en", countryCode_default = "US", countryCode = null, languageVariant = null;
		boolean multiLang = false, isSupportedLanguage = false; //true - supported language given
		int j, i;

		// for languages with several variants, the user's language variant or the country code picks the variant
		for (j = 0; j < multiLangCode.length; j++)
		{
			if (userLangCode.equalsIgnoreCase(multiLangCode[j][0]))
			{
				multiLang = true;
				break;
			}
		}

		for (i = 0; i < suppLangs.length; i++)
		{
			if (userLangCode.equalsIgnoreCase(suppLangs[i][0]))
			{
				if (multiLang)
				{

					// The current user's variant is looked up again for every matching row, e.g.
					// twice for "pt".
					try
					{
						UserInfo userInfo = AuthSettings.getUserClass(ApplicationContext.REFERRER_GRAPHICS).getCurrentUserInfo();
						if (userInfo != null)
						{
							languageVariant = userInfo.getLanguageVariant();
						}
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, "Exception while getting language variant. lang: {0}, countryCode: {1}, Exception: {2} ", new String[] { userLangCode, userCountryCode, IOUtil.getExceptionAsString(e) });
					}

					// A variant match ends the scan, but a country match does not. For "pt" with
					// country "BR" and variant "EU", BR matches first and then EU replaces it, so
					// the variant wins.
					if (languageVariant != null && languageVariant.equalsIgnoreCase(suppLangs[i][1]))
					{
						isSupportedLanguage = true;
						countryCode = suppLangs[i][1];
						break;
					}
					if (userCountryCode != null && userCountryCode.equalsIgnoreCase(suppLangs[i][1]))
					{
						isSupportedLanguage = true;
						countryCode = suppLangs[i][1];
					}
				}
				else
				{
					isSupportedLanguage = true;
				}

			}

		}

		// A language with several variants that matched neither its variant nor its country also
		// ends here, with en_US.
		if (isSupportedLanguage)
		{
			//use the given language only if it exists in languageSupported
			langCode = userLangCode;
		}
		else
		{
			//if the language does not exist in languageSupported, use the default country code
			countryCode = countryCode_default;
		}

		Locale userLocale;
		// A null or empty country gives a locale with the language only.
		if (countryCode != null && !countryCode.equals(""))
		{
			userLocale = new Locale(langCode, countryCode);
		}
		else
		{
			userLocale = new Locale(langCode);
		}

		return userLocale;
	}

	/**
	 * This method returns the localized default document name for the requested document type.
	 * @param userInfo - stores the user info obj
	 * @param type - presentation (2) or template (4)
	 * @return String
	 */
	public static String getDefaultDocumentName(UserInfo userInfo, int type)
	{
		// Any type other than 2 or 4 returns an empty string.
		String name = new String();
		String lang = userInfo.getLanguage(), countryCode = userInfo.getCountry();
		// A missing language defaults to "en". The country may be null.
		Locale locale = getUserLocale(lang != null ? lang : "en", countryCode);
		LocaleInformation localeInfo = new LocaleInformation(locale);

		ConcurrentHashMap<String, ConcurrentHashMap<String, String>> keyMap = I18NUtil.getModuleProperties(localeInfo.getMyLocale(), "common", false);
		switch (type)
		{
			case 2:
				name = I18NUtil.getString(keyMap, "show.common.untitledpresentation");
				break;
			case 4:
				name = I18NUtil.getString(keyMap, "show.common.untitledtemplate");
				break;
		}
		return name;
	}

}
