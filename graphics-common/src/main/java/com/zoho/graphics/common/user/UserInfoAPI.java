/*
 * Contract for looking up ZSUserInfo records: the current user, one user by an identifier string,
 * and maps of users built from sets of ids or email addresses.
 */
package com.zoho.graphics.common.user;

import com.zoho.graphics.common.vo.ZSUserInfo;

import java.util.Map;
import java.util.Set;

public interface UserInfoAPI {

    public ZSUserInfo getCurrentUser() throws Exception;

    public ZSUserInfo getZSUserInfo(String value) throws Exception;

    public Map<String, ZSUserInfo> getZSUserObjMap(Set<String> zuId) throws Exception;

    public Map<String, ZSUserInfo> getUserInfo(Set<String> userEmails);
}
