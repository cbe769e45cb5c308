// Stand-in for the maker's mobile push service (PNS): one push message.
package com.zoho.pns.api;

public class UnsPush {

    final String message;
    String additionalInfo;
    String referenceId;

    public UnsPush(String message) {
        this.message = message;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setReferenceID(String referenceId) {
        this.referenceId = referenceId;
    }
}
