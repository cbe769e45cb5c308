/*
 * Contract for resolving UserInfo records by resource, user, org or special account, and for the
 * org-level permission checks, space reservation, locale and ticket lookups that use them. Only
 * createUserInfo has a body, and it builds an owner UserInfo without any lookup.
 */
package com.zoho.graphics.common.user;

import com.zoho.graphics.common.vo.ShowResourceInfo;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface UserUtil {
    
    public UserInfo getUserInfo(String resourceId) throws Exception;

    public UserInfo getUserInfo(Long userId) throws Exception;

    public UserInfo getUserInfo(Long userId, Long orgId) throws Exception;

    public UserInfo getCurrentUserInfo() throws Exception;

    public UserInfo getLibraryUserInfo(ShowResourceInfo resourceInfo);

    public UserInfo getLibraryUserInfo(String ownderResourceSpace);

    public UserInfo getRemoteAPIUserInfo() throws Exception;

    public UserInfo getThemeAccountUserInfo() throws Exception;

    public UserInfo getPublicUserInfo() throws Exception;

    public long  getZuid();
    
    public Map<String, UserInfo> getUserInfoMap(Set<Long> zuids) throws Exception;

    public Map<String, UserInfo> getUserNameMap(Set<String> labels) throws Exception;
    
    public String createAnonUser(String name) throws Exception;

    public void reserveSpaceForUser(UserInfo userInfo) throws Exception;

    public void unreserveDataSpace(UserInfo userInfo) throws Exception;
    
    public String getOrgSpace(Long userZSOID) throws Exception;
    
    public Map<Long, UserInfo> getUserObjMap(final Set<String> jobIds) throws Exception;
    
    public boolean canShareExternally(Long resourceZSOID) throws Exception;

    public boolean canPublishExternally(Long currentZSOID) throws Exception;
    
    public boolean canPublishWithinOrg(Long zuid) throws Exception;
    
    public boolean canPublish() throws Exception;
    
    public boolean canExport() throws Exception;
    
    public Map<String, String> getOrgInfo(Long currentZSOID) throws Exception;
    
    public void changeLocale(UserInfo userInfo, String locale, HttpServletRequest req) throws Exception;
    
    public boolean canAcceptSharingFromNonOrgUsers(Long currentZSOID) throws Exception;

    public String getCurrentTicket() throws Exception;

    public String getCurrentTokenType();

    public String getCurrentISCTicketHash() throws Exception;
    
    public String getUserProfileUrl() throws Exception;

    public UserInfo setOwnerInfo(String apiKey, UserInfo userInfo) throws Exception;
    
    public String getContactServerURL();

    /**
     * Converts its arguments with String.valueOf, so a null callerId or owner space becomes the
     * text "null" in creatorId, resourceSpace and DFSOwnerSpace, while ownerId gets the raw
     * argument and stays null. For example, owner "space1" and caller "42" give creatorId "42" and
     * "space1" in the space and owner fields. Nothing else on the UserInfo is set.
     */
    public default UserInfo createUserInfo(String ownderResourceSpace, String callerId) {
        UserInfo userInfo = new UserInfo();
        userInfo.setCreatorId(String.valueOf(callerId));
        userInfo.setResourceSpace(String.valueOf(ownderResourceSpace));
        userInfo.setDFSOwnerSpace(String.valueOf(ownderResourceSpace));
        userInfo.setOwnerId(ownderResourceSpace);
        return userInfo;
    }
}
