// Stand-in for the maker's sign-in service (IAM): a member of a service org with its role
// (ADMIN, MODERATOR or MEMBER; see IAMProxy for the data file).
package com.adventnet.iam;

public class ServiceOrgMember {

    private final String role;

    ServiceOrgMember(String role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return "ADMIN".equalsIgnoreCase(role);
    }

    public boolean isModerator() {
        return "MODERATOR".equalsIgnoreCase(role);
    }
}
