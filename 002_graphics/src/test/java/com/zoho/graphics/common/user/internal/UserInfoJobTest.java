package com.zoho.graphics.common.user.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.auth.internal.AuthSettings;
import com.zoho.graphics.common.auth.util.UserClassUtil;
import com.zoho.graphics.common.server.ApplicationContext;
import com.zoho.graphics.common.server.ContextObject;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.user.TestPrefsUserUtil;
import com.zoho.graphics.common.user.UserInfoAPI;
import com.zoho.graphics.common.vo.ZSUserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: user info from IAM (conf/iam/iam-data.json: alice 1001 is the current user, bob 1002, carol 1003). */
class UserInfoJobTest {

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @AfterEach
    void noContext() {
        ApplicationContext.setAppContext(null);
    }

    @Test
    void currentUserThroughTheReferrersUserInfoAPI() throws Exception {
        ZSUserInfo alice = AuthSettings.getUserInfoAPI(ApplicationContext.REFERRER_SHOW).getCurrentUser();
        assertEquals("alice@example.com", alice.getPrimaryEmail());
        String text = alice.toString();
        assertTrue(text.contains("userId=1001, userType=USER, userOrgId=2001"), text);
        assertTrue(text.contains("loginName=alice, country=US, language=en, timeZone=America/New_York, confirmedUser=true"), text);
        assertTrue(text.contains("corpUser=false") && text.contains("\"IS_NEWSLETTER_SUBSCRIBED\":true")
                && text.contains("\"IS_ALWAYS_SECURE\":true"), text);
    }

    @Test
    void usersByIdLoginAndInBulk() throws Exception {
        UserInfoAPI api = new ZSUserInfoAPIImpl();
        String bob = api.getZSUserInfo("1002").toString();
        assertTrue(bob.contains("hasVerifiedEmail=false") && bob.contains("\"IS_NEWSLETTER_SUBSCRIBED\":false"), bob);
        assertTrue(api.getZSUserInfo("carol").toString().contains("userId=1003"));
        assertNull(api.getZSUserInfo("9999"));
        assertEquals(Set.of("1001", "1003"), api.getZSUserObjMap(Set.of("1001", "carol", "9999")).keySet());
        assertEquals(Set.of("bob@example.com"), api.getUserInfo(Set.of("bob@example.com", "nobody@example.com")).keySet());
    }

    @Test
    void userInfoAPIAndUserClassPerReferrer(@TempDir Path dir) throws Exception {
        assertTrue(AuthSettings.getUserInfoAPI(ApplicationContext.REFERRER_WFH) instanceof ZSUserInfoAPIImpl);
        assertNull(AuthSettings.getUserInfoAPI(ApplicationContext.REFERRER_GRAPHICS));
        assertThrows(ClassNotFoundException.class, () -> AuthSettings.getUserInfoAPI(ApplicationContext.REFERRER_PPS));
        ApplicationContext.setAppContext(new ContextObject(0, ApplicationContext.REFERRER_ZCRM));
        assertTrue(AuthSettings.getUserInfoAPI() instanceof ZSUserInfoAPIImpl);

        Path xml = dir.resolve("userclasses.xml");
        Files.writeString(xml, "<userclasses><userclass context=\"graphics\" referrername=\"GRAPHICS\" referrervalue=\"16\" classname=\""
                + TestPrefsUserUtil.class.getName() + "\"/></userclasses>");
        UserClassUtil.getUserClasses(xml.toString());
        assertEquals(16, UserClassUtil.getReferrerFromAppContext("graphics"));
        assertTrue(AuthSettings.getUserClass(16) instanceof TestPrefsUserUtil);
        // a referrer without a class falls back to the user context's class, and to null without one
        ApplicationContext.setAppContext(new ContextObject(0, 16));
        assertTrue(AuthSettings.getUserClass(5) instanceof TestPrefsUserUtil);
        assertTrue(AuthSettings.getUserClass() instanceof TestPrefsUserUtil);
        ApplicationContext.setAppContext(null);
        assertNull(AuthSettings.getUserClass(5));
    }
}
