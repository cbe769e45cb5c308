/*
 * Contract for subscription operations on a customer identified by soid: read, add, modify, cancel
 * and renew subscriptions, and enroll a new customer in a trial.
 */
package com.zoho.graphics.common.payments.api;

import com.zoho.graphics.common.vo.CustomerPlansInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PaymentsAPI {
	JSONObject getSubscriptionInfo(Long soid) throws Exception;

	CustomerPlansInfo addSubscription(Long soid, String planType, String currencyCode, Long planId, int frequency, Long userId, int memberCount, JSONArray addOns, int appType) throws Exception;

	int modifySubscription(Long soid, Long subscriptionId, int frequency, Long planId, int appType, JSONArray juo) throws Exception;

	int cancelSubscription(Long soid, String reason, int appType) throws Exception;
	
	int cancelSubscription(Long soid, String reason, int appType, JSONObject pass) throws Exception;

	int renewSubscription(Long soid, Long appType) throws Exception;
	
	/**
	 * PaymentsUtil.checkForCurrentPlan expects the returned map to hold the new plan under
	 * "customerPlanInfo".
	 */
	Map addNewUserToTrial(Long soid, Long planId, int frequency) throws Exception;
}
