/*
 * Contract for storing and reading a customer's plan and add-ons, keyed by soid, plus shared
 * status codes. PLAN_ACTIVE is 1, and every inactive reason is zero or negative, so a positive
 * check identifies the active plan.
 */
package com.zoho.graphics.common.payments.api;

import com.zoho.graphics.common.vo.CustomerPlansInfo;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public interface CustomerPlansAPI {
	
	public int PLAN_ACTIVE = 1;
	public int PLAN_INACTIVE_BECAUSE_PLAN_MODIFIED = 0;
	public int PLAN_INACTIVE_BECAUSE_TRIAL_EXPIRED = -1;
	public int PLAN_INACTIVE_BECAUSE_USER_DOWNGRADED = -2;
	public int PLAN_INACTIVE_BECAUSE_PAYMENT_FAILED = -3;
	public int PLAN_INACTIVE_BECAUSE_TRIAL_EXTENDED = -4;
	public int PLAN_INACTIVE_BECAUSE_ADMIN_PRIVILEGE_TIME_EXPIRED = -5;
	public int PLAN_INACTIVE_BECAUSE_TRIAL_BY_ADMIN_PRIVILEGE_EXPIRED = -6;
	
	/**
	 * PaymentsUtil.isTrial compares a plan's PRIVILEGE entry against these values.
	 */
	public int PRIVILEGE_NONE = 0;
	public int PRIVILEGE_TRIAL = 1;
	public int PRIVILEGE_ZOHOCORP = 2;
	
	public int DEFAULT_PLAN_MEMBERS_COUNT = 10;
	
	
	CustomerPlansInfo getCurrentPlan(Long soid) throws Exception;
	
	CustomerPlansInfo update(Long soid, Map<String, Object> planDetails) throws Exception;
	
	CustomerPlansInfo create(Long soid, int planType, Long planId, int frequency, Long userId, int memberCount) throws Exception;
	
	Collection getAddon(Long soid) throws Exception;
	
	void addOnCreate(Long soid, Long addonId, JSONArray users) throws Exception;
	
	void updateAddon(Long soid, Map<String,Object> addonDetails) throws Exception;
}
