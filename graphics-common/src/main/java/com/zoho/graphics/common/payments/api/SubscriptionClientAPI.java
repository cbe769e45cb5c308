/*
 * Contract for a subscription client addressed mostly by grant token. It reads subscription
 * details and members, adds or removes user subscriptions, and tests whether a user is paid or
 * free.
 */
package com.zoho.graphics.common.payments.api;

import java.util.List;
import java.util.Map;

public interface SubscriptionClientAPI {
	boolean isSlackTrialExpiry() throws Exception; 
    Map getSubscriptionInfo(String grantToken) throws Exception;
    Long getAddonMembers(Long soid) throws Exception;
    void addUserSubscription(String grantToken, String[] authToken) throws Exception;
    void deleteUserSubscription(String grantToken, String[] authToken) throws Exception;
    boolean isPaidUser(String grantToken, Long userId) throws Exception;
    boolean isFreeuser(String grantToken, Long userId) throws Exception;
    List<String> getSubscriptionMembers(String grantToken) throws Exception;
}
