/*
 * Holds payment constants: property keys for looking up plan ids in configuration, billing
 * frequency codes (monthly 1, yearly 4) and plan-type labels. DEFAULT_PLAN_ID is read once from
 * configuration, under the FREE_PLAN_ID key, when the class initialises.
 */
package com.zoho.graphics.common.payments;

import com.zoho.graphics.common.payments.api.CustomerPlansAPI;
import com.zoho.graphics.common.payments.api.GraphicsPaymentsAPI;
import com.zoho.graphics.common.payments.api.PaymentsAPI;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.CustomerPlansInfo;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaymentsUtil {

    private static Logger logger = Logger.getLogger(PaymentsUtil.class.getName());
    /**
     * Process-wide plan table keyed by plan id. getPlanObject reads it without a null check, so it
     * must be assigned before the first call.
     */
    public static Map<String, Map> plansjson = null;

    @SuppressWarnings({ "rawtypes" })
    public static Map getPlanObject(String planId, int frequency) {
        Map proPlanMap;
        logger.log(Level.INFO, "Getting plan object for {0} planId and {1} frequency ", new String[]{planId, String.valueOf(frequency)});
        Map plansMap=plansjson;
        proPlanMap = (Map) plansMap.get(planId);
        if (planId.equals(ConfigurationUtil.getProperty("TEAM_PLAN_ID"))) {
            logger.log(Level.INFO, "Sending the team plan Id "+plansMap);
            return (Map) proPlanMap.get(String.valueOf(frequency));
        } else {
           return proPlanMap;
        }
    }
    
    /**
     * An existing plan is returned unchanged. When the plan bean reports none, the customer is
     * added to a trial of planId at that frequency, and the plan is taken from the
     * "customerPlanInfo" entry of the returned map.
     */
    public static CustomerPlansInfo checkForCurrentPlan(Long soid, Long planId, int frequency) throws Exception {
        CustomerPlansAPI customerPlansAPI = GraphicsPaymentsAPI.getCustomerPlansAPI();
        CustomerPlansInfo customerPlansInfo = customerPlansAPI.getCurrentPlan(soid);
        PaymentsAPI paymentsAPI = GraphicsPaymentsAPI.getPaymentsAPI(soid.toString());
        if (customerPlansInfo == null) {
            Map newUserPlanDetails = paymentsAPI.addNewUserToTrial(soid, planId, frequency);
            customerPlansInfo = (CustomerPlansInfo) newUserPlanDetails.get("customerPlanInfo");
        }
        return customerPlansInfo;
    }
    
    public static boolean isTrial(CustomerPlansInfo customerPlansInfo) throws Exception {
    	return isTrial(customerPlansInfo, false);
    }
    
    /**
     * PRIVILEGE_TRIAL always counts as a trial. Privilege 2 counts too, unless
     * excludeTrialByAdminPrivilege is true. A null plan is never a trial. The PRIVILEGE entry is
     * unboxed to int, so it must be present.
     */
    public static boolean isTrial(CustomerPlansInfo customerPlansInfo, boolean excludeTrialByAdminPrivilege) throws Exception {
    	if (customerPlansInfo != null) {
    		int privilege = (int) customerPlansInfo.get("PRIVILEGE");
    		return privilege == CustomerPlansAPI.PRIVILEGE_TRIAL || (!excludeTrialByAdminPrivilege && privilege == CustomerPlansAPI.PRIVILEGE_ZOHOCORP);
    	}
    	return false;
    }
}
