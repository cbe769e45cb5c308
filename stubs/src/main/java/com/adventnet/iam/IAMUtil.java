// Stand-in for the maker's sign-in service (IAM): the current user and trusted domains from the IAM data
// file (see IAMProxy). A domain is trusted when the host of the URL (or the bare host given) is a listed
// domain or a subdomain of one.
package com.adventnet.iam;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMUtil {

    /** The user whose zuid is "currentUser" in the data file, or null. */
    public static User getCurrentUser() throws IAMException {
        long zuid = IAMProxy.data().optLong("currentUser", -1);
        return IAMProxy.getInstance().getUserAPI().getUser(zuid);
    }

    /** Trusted for every user. */
    public static boolean isTrustedDomain(String url) {
        try {
            return isListed(IAMProxy.data().optJSONArray("trustedDomains"), url);
        } catch (IAMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Trusted for every user or for this user. */
    public static boolean isTrustedDomain(long zuid, String url) {
        try {
            JSONObject user = IAMProxy.find("users", u -> u.optLong("zuid") == zuid);
            return isTrustedDomain(url) || user != null && isListed(user.optJSONArray("trustedDomains"), url);
        } catch (IAMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isListed(JSONArray domains, String url) {
        String host = url.contains("://") ? URI.create(url.trim()).getHost() : url.trim().split("[/:]")[0];
        for (int i = 0; host != null && domains != null && i < domains.length(); i++) {
            String domain = domains.getString(i);
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
