/*
 * Checks how LocaleUtil chooses a locale for a request and how it names new documents in each
 * language. Each request is a pair of dynamic proxies over plain maps, so parameters, session
 * attributes and the request locale are set by the test and can be read back after the call.
 * Startup and the user store run once for the class. After each test the current user, the users
 * looked up by email and the Rebrand property are reset, because the tests change all three.
 */
package com.zoho.graphics.common.locale.util;

import static com.zoho.graphics.common.user.TestPrefsUserUtil.user;
import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.locale.info.LocaleInformation;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.user.TestPrefsUserUtil;
import com.zoho.graphics.common.util.ConfigurationUtil;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23: the user's locale (user class of referrer 16 from a userclasses XML) and the default document names. */
class LocaleJobTest {

    /**
     * Startup runs first with no servlet event, then the JUnit temp directory is passed to
     * TestPrefsUserUtil.register for the whole class.
     */
    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        TestPrefsUserUtil.register(dir);
    }

    @AfterEach
    void reset() {
        // The reset is needed because an assertion failing at 83 would skip 84, and Rebrand would
        // stay true for every later test.
        TestPrefsUserUtil.current = null;
        TestPrefsUserUtil.BY_EMAIL.clear();
        ConfigurationUtil.allProperties.put("Rebrand", "false");
    }

    /**
     * The session handler sends getAttribute and setAttribute to the shared map and treats any
     * other call as a removal of its first argument. The request handler answers getParameter, any
     * getSession call and getLocale, and returns null for everything else, so headers and cookies
     * look absent.
     */
    private static HttpServletRequest request(Map<String, String> params, Map<String, Object> session, Locale locale) {
        ClassLoader loader = LocaleJobTest.class.getClassLoader();
        Object httpSession = Proxy.newProxyInstance(loader, new Class<?>[] { HttpSession.class }, (p, m, a) -> switch (m.getName()) {
            case "getAttribute" -> session.get(a[0]);
            case "setAttribute" -> session.put((String) a[0], a[1]);
            default -> session.remove(a[0]);
        });
        return (HttpServletRequest) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
            case "getParameter" -> params.get(a[0]);
            case "getSession" -> httpSession;
            case "getLocale" -> locale;
            default -> null;
        });
    }

    /**
     * A fresh empty session is used for each call, so no LocaleInformation cached by an earlier
     * call can decide the result.
     */
    private static Locale locale(Map<String, String> params, Locale requestLocale) throws Exception {
        return LocaleUtil.getLocaleInfo(request(params, new HashMap<>(), requestLocale)).getMyLocale();
    }

    @Test
    void localeOfTheRequestKeptInTheSession() throws Exception {
        Map<String, Object> session = new HashMap<>();
        // The parameters win over the request locale, giving pt_BR rather than en_US.
        LocaleInformation info = LocaleUtil.getLocaleInfo(request(Map.of("lang", "pt", "COUNTRY", "BR"), session, Locale.US));
        assertEquals(new Locale("pt", "BR"), info.getMyLocale());
        assertEquals(new Locale("pt", "BR"), session.get("UserLocale"));
        // With the same parameters and the same session, the very same LocaleInformation object is
        // expected back, not a rebuilt one.
        assertSame(info, LocaleUtil.getLocaleInfo(request(Map.of("lang", "pt", "COUNTRY", "BR"), session, Locale.US)));
        // A different parameter, LANGUAGE instead of lang, replaces the cached info, and the new
        // object is stored under LocaleVal.
        LocaleInformation changed = LocaleUtil.getLocaleInfo(request(Map.of("LANGUAGE", "de"), session, Locale.US));
        assertEquals(Locale.GERMAN, changed.getMyLocale());
        assertSame(changed, session.get("LocaleVal"));
        // Type 2 is the presentation name, and 89 expects its English form.
        assertEquals("Unbenannte Präsentation", LocaleUtil.getDefaultDocumentName(user("de", "DE", null), 2));
    }

    @Test
    void localeSourcesInOrderAndFallbacks() throws Exception {
        TestPrefsUserUtil.current = user("fr", "FR", "EU");
        // Only the language of the user's fr/FR preference is kept, not its country.
        assertEquals(Locale.FRENCH, locale(Map.of(), Locale.US)); // user preference
        // The third argument of user() becomes the country, while the language comes from lang.
        assertEquals(new Locale("pt", "EU"), locale(Map.of("lang", "pt"), Locale.US)); // the user's variant
        // An unsupported language falls back to the request locale, not to the user's French.
        assertEquals(Locale.US, locale(Map.of("lang", "xx", "COUNTRY", "XX"), Locale.US)); // unsupported
        TestPrefsUserUtil.current = user("default", null, null);
        // The request locale Italy yields language only, without the country.
        assertEquals(Locale.ITALIAN, locale(Map.of(), Locale.ITALY)); // locale of the request
        ConfigurationUtil.allProperties.put("Rebrand", "true"); // RebrandLangCode en, RebrandCountryCode US
        assertEquals(Locale.US, locale(Map.of("lang", "fr"), Locale.US));
        ConfigurationUtil.allProperties.put("Rebrand", "false");
        TestPrefsUserUtil.BY_EMAIL.put("bob@example.com", user("ta", "IN", null));
        // Only the language ta is returned; the user's country IN is dropped.
        assertEquals(new Locale("ta"), LocaleUtil.getUserLocale("bob@example.com"));
        // An unknown email falls back to en_US.
        assertEquals(Locale.US, LocaleUtil.getUserLocale("nobody@example.com"));
        assertEquals("Modèle sans titre", LocaleUtil.getDefaultDocumentName(user("fr", null, null), 4));
        // An unknown language falls back to the English name.
        assertEquals("Untitled Presentation", LocaleUtil.getDefaultDocumentName(user("xx", null, null), 2));
        assertEquals("Untitled Presentation", LocaleUtil.getDefaultDocumentName(user(null, null, null), 2)); // no language set
    }
}
