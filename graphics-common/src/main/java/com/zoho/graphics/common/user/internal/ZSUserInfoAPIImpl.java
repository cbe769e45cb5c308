/*
 * Implements the user lookup contract on top of the IAM proxy. Each public method fetches IAM User
 * objects by current request, numeric ZUID, other identifier string or email, and hands them to
 * one private converter that copies profile fields into ZSUserInfo. Identifiers that parse as a
 * long are treated as ZUIDs, and the rest are passed through as strings. The email batch method
 * logs and swallows failures, while the other methods let exceptions propagate.
 */
package com.zoho.graphics.common.user.internal;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.user.UserInfoAPI;
import com.zoho.graphics.common.vo.ZSUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZSUserInfoAPIImpl implements UserInfoAPI {
    
    private Logger logger = Logger.getLogger(ZSUserInfoAPIImpl.class.getName());

    @Override
    public ZSUserInfo getCurrentUser() throws Exception{
        User userObj = IAMUtil.getCurrentUser();
        return getZSUserInfo(userObj);
    }

    /**
     * Tries the argument as a numeric ZUID first, and only when Long.parseLong fails is the raw
     * string sent to the string overload of getUser. So "12345" is looked up as a ZUID, while
     * "abc" goes through the second call. A null IAM result gives a null return.
     */
    @Override
    public ZSUserInfo getZSUserInfo(String userId) throws Exception{
        User user = null;
        try {
            Long zuid = Long.parseLong(userId);
            user = IAMProxy.getInstance().getUserAPI().getUser(zuid.longValue());
        } catch(NumberFormatException nfe) {
            user = IAMProxy.getInstance().getUserAPI().getUser(userId);
        }
        return getZSUserInfo(user);
    }
    

    /**
     * Never throws: a user whose conversion fails is logged and skipped, and a failure of the IAM
     * call itself leaves the map empty. Entries are keyed by primary email, so when two users
     * share an email only the last one is kept.
     */
    @Override
    public Map<String, ZSUserInfo> getUserInfo(Set<String> userEmails) {
        Map<String, ZSUserInfo> userInfoMap = new HashMap<>();
        try {
            List<User> users = IAMProxy.getInstance().getUserAPI().getUsers(userEmails.toArray(new String[0]));
            if(users != null) {
                for(User user : users) {
                    try {
                        ZSUserInfo zsUserInfo = getZSUserInfo(user);
                        userInfoMap.put(zsUserInfo.getPrimaryEmail(), zsUserInfo);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Exception while getting ZS User info for user : {0} ", new String[] {user.getZuid()});
                    }
                }
            } else {
                logger.log(Level.INFO, "Users list empty for the given EmailIds : {0} ", new String[] {String.valueOf(userEmails)});
            }
        } catch (Exception ie) {
            logger.log(Level.SEVERE, "Exception occurred while getting ZSUserInfo :::: {0}", new String[] {IOUtil.getExceptionAsString(ie)});
        }
        return userInfoMap;
    }
    
    /**
     * Sorts the identifiers into numeric ZUIDs, fetched through the bulk user API, and everything
     * else, fetched through the array getUsers call; a null from either fetch adds nothing. For
     * {"123", "abc"}, "123" goes to the bulk call and "abc" to the array call. The result is keyed
     * by each user's ZUID as a string, not by the input identifier.
     */
    @Override
    public Map<String, ZSUserInfo> getZSUserObjMap(Set<String> zuids) throws Exception {
        HashSet<String> zuIdSet = new HashSet<String>();
        Set<String> userNameSet = new HashSet<String>();
        for( Iterator iter = zuids.iterator();iter.hasNext();) {
            String strZuid = (String) iter.next();
            try {
                Long.parseLong(strZuid);
                zuIdSet.add(strZuid);
            } catch(NumberFormatException nfe) {
                userNameSet.add(strZuid);
            }
        }
        List<User> users = new ArrayList<User>();
        if (!zuIdSet.isEmpty()) {
            List<User> zuidUserInfo = getUserObjList(zuIdSet);
            if (zuidUserInfo != null) {
                users.addAll(zuidUserInfo);
            }
            
        }
        if (!userNameSet.isEmpty()) {
            List<User> unUsersInfo = getUserObjList(userNameSet.toArray(new String[userNameSet.size()]));
            if (unUsersInfo != null) {
                users.addAll(unUsersInfo);
            }
        }
        Map<String, ZSUserInfo> userObjMap = new HashMap<String,ZSUserInfo>();
        for (User user : users){
            userObjMap.put(String.valueOf(user.getZUID()), getZSUserInfo(user));
        }
        return userObjMap;
    }
    
    private List<User> getUserObjList(String[] zuids) throws Exception{
        return IAMProxy.getInstance().getUserAPI().getUsers(zuids);
    }
    
    /**
     * Overload resolution sends zuIdSet, which is declared as a HashSet, here rather than to the
     * array version. Returns null when the bulk API returns null.
     */
    private List<User> getUserObjList(HashSet<String> zuids) throws Exception{
        IAMProxy iamProxyInstance = IAMProxy.getInstance();
        Map<String, User> users = iamProxyInstance.getBulkUserAPI().getUsers(zuids);
        if (users != null) {
            return new ArrayList<User>(users.values());
        }
        return null;
    }
    
    private ZSUserInfo getZSUserInfo(User userObj) throws Exception{
        ZSUserInfo zsUserInfo = null;
        if(userObj != null) {
            zsUserInfo = new ZSUserInfo();
            String zoid = String.valueOf(userObj.getZOID());
            zsUserInfo.setUserId(String.valueOf(userObj.getZUID()));
            zsUserInfo.setUserType(ZSUserInfo.UserType.USER);
            zsUserInfo.setUserOrgId(String.valueOf(userObj.getZOID()));
            zsUserInfo.setPrimaryEmail(userObj.getPrimaryEmail());
            zsUserInfo.setDisplayName(userObj.getDisplayName());
            zsUserInfo.setLoginName(userObj.getLoginName());
            zsUserInfo.setCountry(userObj.getCountry());
            zsUserInfo.setLanguage(userObj.getLanguage());
            zsUserInfo.setTimeZone(userObj.getTimezone());
            // confirmedUser is set only for active users; for inactive users it keeps whatever
            // default ZSUserInfo gives it.
            if(userObj.isActive()) {
                zsUserInfo.setConfirmedUser(userObj.isConfirmed());
            }
            zsUserInfo.setWmsUname(String.valueOf(userObj.getZUID()));
            zsUserInfo.setHasVerifiedEmail(userObj.hasVerifiedEmail());
            zsUserInfo.setCorpUser(zoid.equals(Configuration.getString("ZohoCorpOrgId")));
            UserPreference userPreference = userObj.getUserPreference();
            // The newsletter flag is true only when a preference exists and its subscription value
            // is non-zero, while IS_ALWAYS_SECURE is always written as true.
            boolean newsLetterSubscriptionEnabled = (userPreference != null && userPreference.getNewsLetterSubscription() != 0);
            JSONObject userSettings = new JSONObject();
            userSettings.put("IS_NEWSLETTER_SUBSCRIBED", newsLetterSubscriptionEnabled);
            userSettings.put("IS_ALWAYS_SECURE", true);
            zsUserInfo.setUserSettings(userSettings);
            logger.log(Level.FINE, "UserInfo: {0}", new String[]{zsUserInfo.toString()});
        }
        return zsUserInfo;
    }

}
