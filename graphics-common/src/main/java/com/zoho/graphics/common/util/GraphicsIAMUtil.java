/*
 * Queries the IAM service-org API for an org's tracking status and for a member's role. The static
 * field is set when the class loads, so IAMProxy must be available by then.
 */
package com.zoho.graphics.common.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgMember;

public class GraphicsIAMUtil {

    private static ServiceOrgAPI serviceOrgAPI = IAMProxy.getInstance().getServiceOrgAPI();

    public static boolean isServiceOrgTrackingAllowed(int serviceOrgType, long dbSpace) throws IAMException {
        IAMProxy iamProxy = IAMProxy.getInstance();
        ServiceOrgAPI serviceOrgAPI = iamProxy.getServiceOrgAPI();
        ServiceOrg serviceOrg = serviceOrgAPI.getServiceOrg(serviceOrgType, dbSpace);
        if (serviceOrg == null) {
            throw new NullPointerException("Current service org is null.");
        }
        // Any non-zero tracking status counts as allowed.
        return serviceOrg.getTrackingStatus() != 0;
    }

    /**
     * Checks admin before moderator, so a member flagged as both is reported as "ADMIN"; returns
     * null when the user is not found as a member.
     */
    public static String getServiceOrgMemberRole(int serviceOrgType, Long serviceOrgId, Long userId) throws IAMException {
        ServiceOrgMember member = serviceOrgAPI.getMember(serviceOrgType, serviceOrgId, userId);
        String role = null;
        if (member != null) {
            if (member.isAdmin()) {
                role = "ADMIN";
            } else if (member.isModerator()) {
                role = "MODERATOR";
            } else {
                role = "MEMBER";
            }
        }
        return role;
    }
}
