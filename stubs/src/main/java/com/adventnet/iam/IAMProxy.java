// Stand-in for the maker's sign-in service (IAM): the entry point to its APIs. Users, service orgs,
// members, trusted domains and the current user are read from the JSON file named by the setting
// IAM_DATA_FILE (relative to server.home), e.g.
// {"currentUser": 1001, "trustedDomains": ["example.com"],
//  "users": [{"zuid": 1001, "zoid": 2001, "loginName": "alice", "primaryEmail": "alice@example.com",
//             "displayName": "Alice", "country": "US", "language": "en", "timezone": "UTC", "active": true,
//             "confirmed": true, "verifiedEmail": true, "newsLetterSubscription": 1,
//             "trustedDomains": ["alice.example.org"]}],
//  "serviceOrgs": [{"type": 1, "id": 5001, "trackingStatus": 1,
//                   "members": [{"zuid": 1001, "role": "ADMIN"}]}]}
// role is ADMIN, MODERATOR or MEMBER. The file is read on each call, so edits show at once.
package com.adventnet.iam;

import com.zoho.conf.Configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMProxy {

    private static final IAMProxy INSTANCE = new IAMProxy();

    public static IAMProxy getInstance() {
        return INSTANCE;
    }

    public UserAPI getUserAPI() {
        return new UserAPI();
    }

    public BulkUserAPI getBulkUserAPI() {
        return new BulkUserAPI();
    }

    public ServiceOrgAPI getServiceOrgAPI() {
        return new ServiceOrgAPI();
    }

    static JSONObject data() throws IAMException {
        Path file = Path.of(System.getProperty("server.home", "."), Configuration.getString("IAM_DATA_FILE"));
        try {
            return new JSONObject(Files.readString(file));
        } catch (IOException | RuntimeException e) {
            throw new IAMException("Cannot read the IAM data file " + file, e);
        }
    }

    /** The first entry of data()[list] that matches, or null. */
    static JSONObject find(String list, Predicate<JSONObject> match) throws IAMException {
        JSONArray entries = data().optJSONArray(list);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (match.test(entries.getJSONObject(i))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    static User user(Predicate<JSONObject> match) throws IAMException {
        JSONObject u = find("users", match);
        return u == null ? null : new User(u);
    }
}
