// Stand-in for the maker's sign-in service (IAM): a user of the IAM data file (see IAMProxy).
package com.adventnet.iam;

import org.json.JSONObject;

public class User {

    private final JSONObject u;

    User(JSONObject u) {
        this.u = u;
    }

    public long getZUID() {
        return u.getLong("zuid");
    }

    public String getZuid() {
        return String.valueOf(getZUID());
    }

    public long getZOID() {
        return u.optLong("zoid");
    }

    public String getPrimaryEmail() {
        return u.optString("primaryEmail", null);
    }

    public String getDisplayName() {
        return u.optString("displayName", null);
    }

    public String getLoginName() {
        return u.optString("loginName", null);
    }

    public String getCountry() {
        return u.optString("country", null);
    }

    public String getLanguage() {
        return u.optString("language", null);
    }

    public String getTimezone() {
        return u.optString("timezone", null);
    }

    public boolean isActive() {
        return u.optBoolean("active");
    }

    public boolean isConfirmed() {
        return u.optBoolean("confirmed");
    }

    public boolean hasVerifiedEmail() {
        return u.optBoolean("verifiedEmail");
    }

    public UserPreference getUserPreference() {
        return new UserPreference(u.optInt("newsLetterSubscription"));
    }
}
