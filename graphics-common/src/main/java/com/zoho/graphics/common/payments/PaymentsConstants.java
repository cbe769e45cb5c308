package com.zoho.graphics.common.payments;

import com.zoho.graphics.common.util.ConfigurationUtil;

public class PaymentsConstants {
    private final static int   FREQUENCY_MONTHLY = 1;
    public final static int    FREQUENCY_YEARLY  = 4;
    
    public static final String FREE_PLAN_ID = "FREE_PLAN_ID",
                               TEAM_PLAN_ID = "TEAM_PLAN_ID",
                               ADDON_PLAN_ID = "ADDON_PLAN_ID",
                               DEFAULT_PLAN_ID = ConfigurationUtil.getProperty(FREE_PLAN_ID);
    
    public static final int    DEFAULT_FREQUENCY = FREQUENCY_MONTHLY;
    
    /**
     * TEAM_PLAN holds the label "PAID_PLAN", so any comparison against it must use that text.
     */
    public static final String FREE_PLAN = "FREE_PLAN",
                               TEAM_PLAN = "PAID_PLAN",
                               TRIAL     = "TRIAL";
}
