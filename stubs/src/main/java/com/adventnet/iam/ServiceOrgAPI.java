// Stand-in for the maker's sign-in service (IAM): service orgs and their members from the IAM data
// file (see IAMProxy).
package com.adventnet.iam;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceOrgAPI {

    public ServiceOrg getServiceOrg(int serviceOrgType, long id) throws IAMException {
        JSONObject org = org(serviceOrgType, id);
        return org == null ? null : new ServiceOrg(org.optInt("trackingStatus"));
    }

    /** The member, or null when the user is not a member of the org. */
    public ServiceOrgMember getMember(int serviceOrgType, long orgId, long userId) throws IAMException {
        JSONObject org = org(serviceOrgType, orgId);
        JSONArray members = org == null ? null : org.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.optLong("zuid") == userId) {
                return new ServiceOrgMember(member.optString("role", "MEMBER"));
            }
        }
        return null;
    }

    private static JSONObject org(int type, long id) throws IAMException {
        return IAMProxy.find("serviceOrgs", o -> o.optInt("type") == type && o.optLong("id") == id);
    }
}
