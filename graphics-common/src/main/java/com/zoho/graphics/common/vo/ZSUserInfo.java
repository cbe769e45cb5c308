/*
 * Carries one user's profile fields and settings object, filled one by one through setters. Only
 * the primary email can be read back through a getter. Every other field can be seen only through
 * toString, which prints all fourteen fields, including the settings object.
 */
package com.zoho.graphics.common.vo;

import org.json.JSONObject;

/**
 * A user as the IAM user API describes it (UserInfoAPI), with the user's settings.
 */
public class ZSUserInfo {

    /**
     * USER is the only constant, so a user type is USER once set and null until then.
     */
    public enum UserType {
        USER
    }

    private String userId;
    private UserType userType;
    private String userOrgId;
    private String primaryEmail;
    private String displayName;
    private String loginName;
    private String country;
    private String language;
    private String timeZone;
    /**
     * The boolean flags stay false until their setters are called, while the string fields and
     * userType stay null.
     */
    private boolean confirmedUser;
    private String wmsUname;
    private boolean hasVerifiedEmail;
    private boolean corpUser;
    /**
     * The setter stores the reference it is given without copying it, so later changes to that
     * JSONObject show up here and in toString.
     */
    private JSONObject userSettings;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setUserOrgId(String userOrgId) {
        this.userOrgId = userOrgId;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setConfirmedUser(boolean confirmedUser) {
        this.confirmedUser = confirmedUser;
    }

    public void setWmsUname(String wmsUname) {
        this.wmsUname = wmsUname;
    }

    public void setHasVerifiedEmail(boolean hasVerifiedEmail) {
        this.hasVerifiedEmail = hasVerifiedEmail;
    }

    public void setCorpUser(boolean corpUser) {
        this.corpUser = corpUser;
    }

    public void setUserSettings(JSONObject userSettings) {
        this.userSettings = userSettings;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and userSettings prints through JSONObject's own toString
        // as JSON text.
        return "ZSUserInfo[userId=" + userId + ", userType=" + userType + ", userOrgId=" + userOrgId
                + ", primaryEmail=" + primaryEmail + ", displayName=" + displayName + ", loginName=" + loginName
                + ", country=" + country + ", language=" + language + ", timeZone=" + timeZone
                + ", confirmedUser=" + confirmedUser + ", wmsUname=" + wmsUname + ", hasVerifiedEmail=" + hasVerifiedEmail
                + ", corpUser=" + corpUser + ", userSettings=" + userSettings + "]";
    }
}
