/*
 * Tests PaymentsUtil's plan checks against two billing beans defined here, which share the static
 * PLANS map and TRIALS list. checkForCurrentPlan is expected to start a trial only for an org that
 * has no plan. isTrial's answer depends on the plan's privilege and on its boolean flag. Nothing
 * here clears PLANS or TRIALS, so each org id is used once and the TRIALS assertions count every
 * trial since the class loaded.
 */
package com.zoho.graphics.common.payments;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.graphics.common.payments.api.CustomerPlansAPI;
import com.zoho.graphics.common.payments.api.PaymentsAPI;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.vo.CustomerPlansInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J25: payments helpers over the product's billing beans (test/resources/beans.properties): no org has a plan unless the test sets one. */
class PaymentsJobTest {

    /**
     * Keyed by org id. A missing key means the org has no plan.
     */
    static final Map<Long, CustomerPlansInfo> PLANS = new ConcurrentHashMap<>();
    /**
     * Records each org put on a trial, in call order.
     */
    static final List<Long> TRIALS = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static CustomerPlansInfo plan(Long planId, int frequency, int privilege) {
        CustomerPlansInfo info = new CustomerPlansInfo();
        info.putAll(Map.of("PLAN_ID", planId, "FREQUENCY", frequency, "PRIVILEGE", privilege));
        return info;
    }

    /** Bean CustomerPlansAPI: the plan the test or a trial set for the org. */
    public static class Plans implements CustomerPlansAPI {
        /**
         * Returns null for an org without an entry, which is the case that makes
         * checkForCurrentPlan start a trial at 370.
         */
        public CustomerPlansInfo getCurrentPlan(Long soid) { return PLANS.get(soid); }
        public CustomerPlansInfo update(Long s, Map<String, Object> d) { return null; }
        public CustomerPlansInfo create(Long s, int t, Long p, int f, Long u, int m) { return null; }
        public Collection getAddon(Long s) { return null; }
        public void addOnCreate(Long s, Long a, JSONArray u) { }
        public void updateAddon(Long s, Map<String, Object> d) { }
    }

    /** Bean PaymentsAPI: unpaid; a trial gives the org the asked plan with the trial privilege. */
    public static class Payments implements PaymentsAPI {
        /**
         * Records the org, stores the asked plan with the trial privilege, and returns it under
         * customerPlanInfo.
         */
        public Map addNewUserToTrial(Long soid, Long planId, int frequency) {
            TRIALS.add(soid);
            PLANS.put(soid, plan(planId, frequency, CustomerPlansAPI.PRIVILEGE_TRIAL));
            return Map.of("customerPlanInfo", PLANS.get(soid));
        }
        public JSONObject getSubscriptionInfo(Long soid) { return new JSONObject(); }
        public CustomerPlansInfo addSubscription(Long s, String t, String c, Long p, int f, Long u, int m, JSONArray a, int x) { return null; }
        public int modifySubscription(Long s, Long i, int f, Long p, int x, JSONArray j) { return 0; }
        public int cancelSubscription(Long s, String r, int x) { return 0; }
        public int cancelSubscription(Long s, String r, int x, JSONObject j) { return 0; }
        public int renewSubscription(Long s, Long x) { return 0; }
    }

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void orgWithoutPlanIsPutOnTheAskedTrialAndAPlanIsKept() throws Exception {
        CustomerPlansInfo info = PaymentsUtil.checkForCurrentPlan(5001L, 1002L, PaymentsConstants.FREQUENCY_YEARLY);
        assertEquals(plan(1002L, PaymentsConstants.FREQUENCY_YEARLY, CustomerPlansAPI.PRIVILEGE_TRIAL), info);
        assertTrue(PaymentsUtil.isTrial(info, true));
        // Once a trial exists, asking for another plan and frequency returns the same object and
        // starts no second trial.
        assertSame(info, PaymentsUtil.checkForCurrentPlan(5001L, 1001L, PaymentsConstants.DEFAULT_FREQUENCY));
        assertEquals(List.of(5001L), TRIALS);

        CustomerPlansInfo paid = plan(1002L, 1, CustomerPlansAPI.PRIVILEGE_NONE);
        PLANS.put(5002L, paid);
        // An org that already has a plan gets it back unchanged, and TRIALS stays at one entry.
        assertSame(paid, PaymentsUtil.checkForCurrentPlan(5002L, 1001L, 1));
        assertEquals(List.of(5001L), TRIALS);
        assertFalse(PaymentsUtil.isTrial(paid));
        CustomerPlansInfo byAdmin = plan(1002L, 1, CustomerPlansAPI.PRIVILEGE_ZOHOCORP);
        // The byAdmin privilege counts as a trial in the one-argument form but not when the flag
        // is true, while the trial privilege counts with the flag, as 372 shows.
        assertTrue(PaymentsUtil.isTrial(byAdmin));
        assertFalse(PaymentsUtil.isTrial(byAdmin, true));
    }

    @Test
    void plansLookedUpPerFrequencyForTheTeamPlan() {
        // Plan 1002 is nested by frequency key, "1" and "4"; plan 1001 is flat.
        PaymentsUtil.plansjson = Map.of("1001", Map.of("name", "Free"),
                "1002", Map.of("1", Map.of("name", "Team monthly"), "4", Map.of("name", "Team yearly")));
        try {
            // The yearly lookup resolves to the entry under "4".
            assertEquals("Team yearly", PaymentsUtil.getPlanObject("1002", PaymentsConstants.FREQUENCY_YEARLY).get("name"));
            // The default plan has no frequency level, so the flat Free entry comes back even when
            // 4 is asked for.
            assertEquals("Free", PaymentsUtil.getPlanObject(PaymentsConstants.DEFAULT_PLAN_ID, 4).get("name"));
        } finally {
            // Reset in finally so later code does not see this test map, even after a failure.
            PaymentsUtil.plansjson = null;
        }
    }
}
