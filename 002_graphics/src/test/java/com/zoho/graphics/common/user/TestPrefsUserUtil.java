package com.zoho.graphics.common.user;

import com.zoho.graphics.common.vo.ShowResourceInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/** The product's UserUtil of the tests (named in a userclasses XML): the current user and users by email, as the test sets them. */
public class TestPrefsUserUtil implements UserUtil {

    public static UserInfo current;
    public static final Map<String, UserInfo> BY_EMAIL = new HashMap<>();

    public static UserInfo user(String language, String country, String variant) {
        UserInfo user = new UserInfo();
        user.setLanguage(language);
        user.setCountry(country);
        user.setLanguageVariant(variant);
        return user;
    }

    public UserInfo getCurrentUserInfo() { return current; }
    public UserInfo getUserInfo(String emailId) { return BY_EMAIL.get(emailId); }
    public UserInfo getUserInfo(Long userId) { return null; }
    public UserInfo getUserInfo(Long userId, Long orgId) { return null; }
    public UserInfo getLibraryUserInfo(ShowResourceInfo resourceInfo) { return null; }
    public UserInfo getLibraryUserInfo(String space) { return null; }
    public UserInfo getRemoteAPIUserInfo() { return null; }
    public UserInfo getThemeAccountUserInfo() { return null; }
    public UserInfo getPublicUserInfo() { return null; }
    public long getZuid() { return 0; }
    public Map<String, UserInfo> getUserInfoMap(Set<Long> zuids) { return null; }
    public Map<String, UserInfo> getUserNameMap(Set<String> labels) { return null; }
    public String createAnonUser(String name) { return null; }
    public void reserveSpaceForUser(UserInfo userInfo) { }
    public void unreserveDataSpace(UserInfo userInfo) { }
    public String getOrgSpace(Long zsoid) { return null; }
    public Map<Long, UserInfo> getUserObjMap(Set<String> jobIds) { return null; }
    public boolean canShareExternally(Long zsoid) { return false; }
    public boolean canPublishExternally(Long zsoid) { return false; }
    public boolean canPublishWithinOrg(Long zuid) { return false; }
    public boolean canPublish() { return false; }
    public boolean canExport() { return false; }
    public Map<String, String> getOrgInfo(Long zsoid) { return null; }
    public void changeLocale(UserInfo userInfo, String locale, HttpServletRequest req) { }
    public boolean canAcceptSharingFromNonOrgUsers(Long zsoid) { return false; }
    public String getCurrentTicket() { return null; }
    public String getCurrentTokenType() { return null; }
    public String getCurrentISCTicketHash() { return null; }
    public String getUserProfileUrl() { return null; }
    public UserInfo setOwnerInfo(String apiKey, UserInfo userInfo) { return null; }
    public String getContactServerURL() { return null; }
}
