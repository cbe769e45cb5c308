/*
 * Carries one user's account details as plain fields with getters and setters, plus a few derived
 * checks. isRemoteApi and isThemeUser compare this instance's ownerId against static ids that
 * every instance shares; those ids must be assigned elsewhere before the checks mean anything, and
 * while one is null its check returns false. getDataMap and toString each expose a fixed subset of
 * the fields.
 */
package com.zoho.graphics.common.vo;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    String ownerId = null;
    String creatorId = null;
    /**
     * -1 marks an owner type not yet set; it matches none of the constants 0 to 3 declared below.
     */
    int ownerType = -1;
    String resourceSpace = null;
    String ownerOrgId = null;
    String primaryEmail = null;
    String displayName = null;
    String loginName = null;
    String language = null;
    String languageVariant = null;
    /**
     * Stored apart from language and languageVariant; setting those two does not update this
     * combined value.
     */
    String languageWithVariant = null;
    String country = null;
    boolean isOrgUser = false;
    boolean isCorpUser = false;
    String timeZone = null;
    boolean isConfirmedUser = false;
    /**
     * The only flag that defaults to true; every other boolean here starts false.
     */
    boolean isAlwaysSecure = true;
    String mobile = null;
    boolean isNewsLetterEnabled = false;
    String dfsOwnerSpace = null;
    boolean hasVerifiedEmail = false;
    /**
     * userRole and editionType start at -1, while userStatus starts at 0, which equals ACTIVE
     * below.
     */
    int userRole = -1;
    int userStatus = 0;
    String planType = null;
    int editionType = -1;
    private String wmsUname;
    /**
     * Public, unlike the other instance fields, so it can also be changed without going through
     * the setter.
     */
    public String userProfileImgUrl = null;


    /**
     * Plain int codes with no checks; nothing in this class ties them to ownerType or userStatus,
     * and the setters accept any int.
     */
    public static final int USER = 0;
    public static final int GROUP = 1;
    public static final int ORG = 2;
    public static final int WORKSPACE = 3;

    public static final int ACTIVE = 0;
    public static final int INACTIVE = 1;
    public static final int CLOSED = 2;
    public static final int SPAM = 3;

    /**
     * Static, so one value is shared by all instances and all threads; each starts null, and of
     * these four only themeOwnerId and remoteAPIUserOwnerId are read in this class.
     */
    public static String themeOwnerId = null;
    public static String remoteAPIUserOwnerId = null;
    public static String publicUserOwnerId = null;
    public static String demoUserOwnerId = null;

    public void setResourceSpace(String rSpace) {
        this.resourceSpace = rSpace;
    }

    public String getResourceSpace() {
        return this.resourceSpace;
    }

    public void setOwnerType(int oType) {
        this.ownerType = oType;
    }

    public int getOwnerType() {
        return this.ownerType;
    }

    public void setOwnerId(String oId) {
        this.ownerId = oId;
    }

    /**
     * Still called by isRemoteApi, isThemeUser and getDataMap despite the deprecation.
     */
    @Deprecated
    public String getOwnerId() {
        return this.ownerId;
    }

    public void setCreatorId(String cId) {
        this.creatorId = cId;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public void setOwnerOrgId(String orgId)
    {
        this.ownerOrgId = orgId;
    }

    public String getOwnerOrgId()
    {
        return this.ownerOrgId;
    }

    public void setPrimaryEmail(String email)
    {
        this.primaryEmail = email;
    }

    public String getPrimaryEmail()
    {
        return this.primaryEmail;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getLoginName()
    {
        return this.loginName;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public void setLanguageVariant(String languageVariant)
    {
        this.languageVariant = languageVariant;
    }

    public String getLanguageVariant()
    {
        return this.languageVariant;
    }

    public void setLanguageWithVariant(String languageWithVariant)
    {
        this.languageWithVariant = languageWithVariant;
    }

    public String getLanguageWithVariant()
    {
        return this.languageWithVariant;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getCountry()
    {
        return this.country;
    }

    public void setIsOrgUser(boolean isOrgUser)
    {
        this.isOrgUser = isOrgUser;
    }

    public boolean getIsOrgUser()
    {
        return this.isOrgUser;
    }

    public boolean isCorpUser() {
        return this.isCorpUser;
    }

    public void setCorpUser(boolean isCorpUser) {
        this.isCorpUser = isCorpUser;
    }

    public void setTimeZone(String timezone)
    {
        this.timeZone = timezone;
    }

    public String getTimeZone()
    {
        return this.timeZone;
    }

    public void setIsConfirmedUser(boolean isConfirmedUser)
    {
        this.isConfirmedUser = isConfirmedUser;
    }

    public boolean getIsConfirmedUser()
    {
        return this.isConfirmedUser;
    }

    /**
     * The setter name drops the s of Always; the matching getter is getIsAlwaysSecure.
     */
    public void setIsAlwaySecure(boolean isAlwaysSecure)
    {
        this.isAlwaysSecure = isAlwaysSecure;
    }

    public boolean getIsAlwaysSecure()
    {
        return this.isAlwaysSecure;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getMobile()
    {
        return this.mobile;
    }

    public void setPlanType(String planType)
    {
        this.planType = planType;
    }

    public String getPlanType()
    {
        return this.planType;
    }

    public void setEditionType(int editionType)
    {
        this.editionType = editionType;
    }

    public int getEditionType()
    {
        return this.editionType;
    }

    /**
     * equals is called on this instance's ownerId, so setOwnerId must run first. A null static
     * remoteAPIUserOwnerId simply yields false. Example: ownerId "u1" with a static id of "u1"
     * gives true.
     */
    public boolean isRemoteApi() {
        String oId = getOwnerId();
        if (oId.equals(remoteAPIUserOwnerId)) {
            return true;
        }
        return false;
    }

    /**
     * Same comparison as isRemoteApi, made against themeOwnerId instead.
     */
    public boolean isThemeUser() {
        String oId = getOwnerId();
        if (oId.equals(themeOwnerId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new map on each call with five fixed keys. OWNER_TYPE is boxed to Integer, and the
     * other values may be null, which HashMap accepts.
     */
    public Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("OWNER", getOwnerId());
        map.put("CREATOR", getCreatorId());
        map.put("OWNER_TYPE", getOwnerType());
        map.put("PRIMARY_EMAIL", getPrimaryEmail());
        map.put("DISPLAY_NAME", getDisplayName());
        return map;
    }

    public void setIsNewsLetterEnabled(boolean isEnabled) {
        this.isNewsLetterEnabled = isEnabled;
    }

    public boolean getIsNewsLetterEnabled() {
        return this.isNewsLetterEnabled;
    }

    public void setDFSOwnerSpace(String ownerSpace) {
        this.dfsOwnerSpace = ownerSpace;
    }

    public String getDFSOwnerSpace() {
        return this.dfsOwnerSpace;
    }

    public String getWmsUname() {
        return wmsUname;
    }

    public void setWmsUname(String u) {
        wmsUname = u;
    }

    public boolean getHasVerifiedEmail() {
        return this.hasVerifiedEmail;
    }

    public void setHasVerifiedEmail(boolean hasVerifiedEmail) {
        this.hasVerifiedEmail = hasVerifiedEmail;
    }

    public int getUserRole() {
        return this.userRole;
    }

    public int getUserStatus() {
        return this.userStatus;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserProfileImgUrl(String userProfileImgUrl) {
        this.userProfileImgUrl = userProfileImgUrl;
    }

    public String getUserProfileImgUrl() {
        return this.userProfileImgUrl;
    }

    /**
     * Lists six fields in a fixed order and prints unset strings as "null". A fresh object gives
     * "ResourceSpace = null    OwnerId = null    CreatorId = null    DFSOwnerSpace = null
     * OwnerType = -1    Status = 0".
     */
    @Override
    public String toString() {
        StringBuffer stBuf = new StringBuffer();
        stBuf.append("ResourceSpace = ");
        stBuf.append(resourceSpace);
        stBuf.append("    OwnerId = ");
        stBuf.append(ownerId);
        stBuf.append("    CreatorId = ");
        stBuf.append(creatorId);
        stBuf.append("    DFSOwnerSpace = ");
        stBuf.append(dfsOwnerSpace);
        stBuf.append("    OwnerType = ");
        stBuf.append(ownerType);
        stBuf.append("    Status = ");
        stBuf.append(userStatus);
        return stBuf.toString();
    }
}
