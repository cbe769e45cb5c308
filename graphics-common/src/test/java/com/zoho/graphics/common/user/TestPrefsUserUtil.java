/*
 * Implements UserUtil for tests, with state in two public static fields that tests set directly:
 * current answers the current-user lookup and BY_EMAIL answers lookups by email. register writes a
 * userclasses XML into a given directory and loads it with UserClassUtil. That XML names this
 * class for context graphics with referrer value 16. Lookups by user or org id, and the library
 * user of a space, are built through createUserInfo. Most other members return null, false or 0,
 * or do nothing.
 */
package com.zoho.graphics.common.user;

import com.zoho.graphics.common.auth.util.UserClassUtil;
import com.zoho.graphics.common.vo.ShowResourceInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The product's UserUtil of the tests (named in a userclasses XML for context 16): the current user and users by
 * email as the test sets them; a user by id, or a space's library user, is made from the id or the space.
 */
public class TestPrefsUserUtil implements UserUtil {

    /**
     * Shared by all instances; null until a test sets it.
     */
    public static UserInfo current;
    /**
     * An email not put here gives null from getUserInfo(String).
     */
    public static final Map<String, UserInfo> BY_EMAIL = new HashMap<>();

    /** Loads a userclasses XML naming this class for referrer 16. */
    public static void register(Path dir) throws Exception {
        // The file is always dir/userclasses.xml, and the class name comes from this class itself;
        // writeString returns that path, which is handed to UserClassUtil.
        Path xml = Files.writeString(dir.resolve("userclasses.xml"), "<userclasses><userclass context=\"graphics\" referrername=\"GRAPHICS\""
                + " referrervalue=\"16\" classname=\"" + TestPrefsUserUtil.class.getName() + "\"/></userclasses>");
        UserClassUtil.getUserClasses(xml.toString());
    }

    public static UserInfo user(String language, String country, String variant) {
        // Only language, country and variant are set; all other fields keep their defaults.
        UserInfo user = new UserInfo();
        user.setLanguage(language);
        user.setCountry(country);
        user.setLanguageVariant(variant);
        return user;
    }

    public UserInfo getCurrentUserInfo() { return current; }
    public UserInfo getUserInfo(String emailId) { return BY_EMAIL.get(emailId); }
    /**
     * The id goes in as text for both arguments: 7 gives createUserInfo("7", "7").
     */
    public UserInfo getUserInfo(Long u) { return createUserInfo(String.valueOf(u), String.valueOf(u)); }
    /**
     * The org id comes first and the user id second, so getUserInfo(7L, 9L) calls
     * createUserInfo("9", "7").
     */
    public UserInfo getUserInfo(Long u, Long o) { return createUserInfo(String.valueOf(o), String.valueOf(u)); }
    public UserInfo getLibraryUserInfo(ShowResourceInfo r) { return null; }
    /**
     * The space name fills both arguments, while the ShowResourceInfo overload above gives null.
     */
    public UserInfo getLibraryUserInfo(String s) { return createUserInfo(s, s); }
    public UserInfo getRemoteAPIUserInfo() { return null; }
    public UserInfo getThemeAccountUserInfo() { return null; }
    public UserInfo getPublicUserInfo() { return null; }
    public long getZuid() { return 0; }
    public Map<String, UserInfo> getUserInfoMap(Set<Long> z) { return null; }
    public Map<String, UserInfo> getUserNameMap(Set<String> l) { return null; }
    public String createAnonUser(String n) { return null; }
    public void reserveSpaceForUser(UserInfo u) { }
    public void unreserveDataSpace(UserInfo u) { }
    public String getOrgSpace(Long o) { return null; }
    public Map<Long, UserInfo> getUserObjMap(Set<String> j) { return null; }
    public boolean canShareExternally(Long o) { return false; }
    public boolean canPublishExternally(Long o) { return false; }
    public boolean canPublishWithinOrg(Long u) { return false; }
    public boolean canPublish() { return false; }
    public boolean canExport() { return false; }
    public Map<String, String> getOrgInfo(Long o) { return null; }
    public void changeLocale(UserInfo u, String l, HttpServletRequest r) { }
    public boolean canAcceptSharingFromNonOrgUsers(Long o) { return false; }
    public String getCurrentTicket() { return null; }
    public String getCurrentTokenType() { return null; }
    public String getCurrentISCTicketHash() { return null; }
    public String getUserProfileUrl() { return null; }
    public UserInfo setOwnerInfo(String k, UserInfo u) { return null; }
    public String getContactServerURL() { return null; }
}
