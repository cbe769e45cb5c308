// Stand-in for the maker's sign-in service (IAM): user look-ups over the IAM data file (see IAMProxy).
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAPI {

    public User getUser(long zuid) throws IAMException {
        return IAMProxy.user(u -> u.optLong("zuid") == zuid);
    }

    /** By login name or primary email (case-insensitive). */
    public User getUser(String loginOrEmail) throws IAMException {
        return IAMProxy.user(u -> loginOrEmail.equalsIgnoreCase(u.optString("loginName"))
                || loginOrEmail.equalsIgnoreCase(u.optString("primaryEmail")));
    }

    /** The known users among the given zuids, login names or emails. */
    public List<User> getUsers(String[] ids) throws IAMException {
        List<User> users = new ArrayList<>();
        for (String id : ids) {
            User user = id.matches("\\d+") ? getUser(Long.parseLong(id)) : getUser(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
