// Stand-in for the maker's sign-in service (IAM): a service org (see IAMProxy for the data file).
package com.adventnet.iam;

public class ServiceOrg {

    private final int trackingStatus;

    ServiceOrg(int trackingStatus) {
        this.trackingStatus = trackingStatus;
    }

    /** 0: usage tracking is off for the org. */
    public int getTrackingStatus() {
        return trackingStatus;
    }
}
