/*
 * Checks how AuthSettings picks a user-info API and a user class for each referrer. The first test
 * reads users through the API for REFERRER_SHOW by id, login name and email, singly and in bulk.
 * It checks their toString text, and that unknown ids and emails give null or are left out. The
 * second test checks which referrers give ZSUserInfoAPIImpl, null or ClassNotFoundException. It
 * then registers TestPrefsUserUtil for referrer 16 and shows how the context set with
 * setAppContext steers getUserClass.
 */
package com.zoho.graphics.common.user.internal;

import static com.zoho.graphics.common.server.ApplicationContext.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.auth.util.UserClassUtil;
import com.zoho.graphics.common.server.ContextObject;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.user.TestPrefsUserUtil;
import com.zoho.graphics.common.user.UserInfoAPI;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: user info from IAM (conf/iam/iam-data.json: alice 1001 is the current user, bob 1002, carol 1003). */
class UserInfoJobTest {

    @BeforeAll
    static void start() {
        // Startup runs once before any test, with a null servlet context.
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void currentUserByIdLoginAndInBulk() throws Exception {
        UserInfoAPI api = AuthSettings.getUserInfoAPI(REFERRER_SHOW);
        // The current user's toString is matched by substring, so the first assertion depends on
        // the field order in that text.
        String alice = api.getCurrentUser().toString();
        assertTrue(alice.contains("userId=1001, userType=USER, userOrgId=2001, primaryEmail=alice@example.com, displayName=Alice,"
                + " loginName=alice, country=US, language=en, timeZone=America/New_York, confirmedUser=true"), alice);
        assertTrue(alice.contains("corpUser=false") && alice.contains("\"IS_NEWSLETTER_SUBSCRIBED\":true"), alice);
        String bob = api.getZSUserInfo("1002").toString();
        assertTrue(bob.contains("hasVerifiedEmail=false") && bob.contains("\"IS_NEWSLETTER_SUBSCRIBED\":false"), bob);
        // A login name resolves like an id: carol gives userId 1003.
        assertTrue(api.getZSUserInfo("carol").toString().contains("userId=1003"));
        assertNull(api.getZSUserInfo("9999"));
        // Bulk lookup leaves unknown entries out instead of mapping them to null: 9999 is missing,
        // and carol appears under her id 1003.
        assertEquals(Set.of("1001", "1003"), api.getZSUserObjMap(Set.of("1001", "carol", "9999")).keySet());
        // Email lookup keys its result by email and likewise leaves out the unknown address.
        assertEquals(Set.of("bob@example.com"), api.getUserInfo(Set.of("bob@example.com", "nobody@example.com")).keySet());
    }

    @Test
    void userInfoAPIAndUserClassPerReferrer(@TempDir Path dir) throws Exception {
        assertTrue(AuthSettings.getUserInfoAPI(REFERRER_WFH) instanceof ZSUserInfoAPIImpl);
        assertNull(AuthSettings.getUserInfoAPI(REFERRER_GRAPHICS));
        assertThrows(ClassNotFoundException.class, () -> AuthSettings.getUserInfoAPI(REFERRER_PPS));
        // With no argument, getUserInfoAPI takes the referrer from the app context, here
        // REFERRER_ZCRM.
        setAppContext(new ContextObject(0, REFERRER_ZCRM));
        assertTrue(AuthSettings.getUserInfoAPI() instanceof ZSUserInfoAPIImpl);

        TestPrefsUserUtil.register(dir);
        // 16 is the referrervalue that register wrote for context graphics.
        assertEquals(16, UserClassUtil.getReferrerFromAppContext("graphics"));
        assertTrue(AuthSettings.getUserClass(16) instanceof TestPrefsUserUtil);
        setAppContext(new ContextObject(0, 16)); // a referrer without a class: the user context's class, else null
        assertTrue(AuthSettings.getUserClass(5) instanceof TestPrefsUserUtil);
        assertTrue(AuthSettings.getUserClass() instanceof TestPrefsUserUtil);
        setAppContext(null);
        assertNull(AuthSettings.getUserClass(5));
    }
}
