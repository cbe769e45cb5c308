// Stand-in for the maker's sign-in service (IAM): bulk user look-up over the IAM data file (see IAMProxy).
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BulkUserAPI {

    /** zuid -> user, for the known users among the zuids. */
    public Map<String, User> getUsers(Set<String> zuids) throws IAMException {
        Map<String, User> users = new HashMap<>();
        for (String zuid : zuids) {
            User user = IAMProxy.user(u -> zuid.equals(String.valueOf(u.optLong("zuid"))));
            if (user != null) {
                users.put(zuid, user);
            }
        }
        return users;
    }
}
