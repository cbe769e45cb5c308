/*
 * Declares the contract for recording one feature-usage event, with its tracked parameters, user,
 * org and payment plan, for MICS tracking.
 */
package com.zoho.graphics.mics.api;

import java.util.Map;

import org.json.JSONObject;

public interface MicsAPI {
    String TRIAL_PLAN = "TRIAL";

    @Deprecated
    void watch(String featureName, JSONObject trackObj,  long zuid,  long zsoid, String paymentPlanName, int serviceOrgType);

    void watch(String featureName, JSONObject trackObj, long zuid, long zsoid, String paymentPlanName, Map browserDetails, String ipAddress, int serviceOrgType);
}
