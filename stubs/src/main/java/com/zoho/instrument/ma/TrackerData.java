// Stand-in for the maker's usage tracking (MICS): the data of one tracked feature use, kept as JSON
// (toString gives it: feature, name, zuid, orgId, sasId, paymentPlan, browser, browserVersion, device,
// remoteAddress, params).
package com.zoho.instrument.ma;

import org.json.JSONObject;

public class TrackerData {

    final JSONObject json = new JSONObject();

    public TrackerData(String feature, String name) {
        json.put("feature", feature).put("name", name).put("params", new JSONObject());
    }

    public void setZuid(long zuid) {
        json.put("zuid", zuid);
    }

    public void setOrgID(long orgId) {
        json.put("orgId", orgId);
    }

    public void setPaymentPlan(String paymentPlan) {
        json.put("paymentPlan", paymentPlan);
    }

    public void setBrowser(String browser) {
        json.put("browser", browser);
    }

    public void setBrowserVersion(String browserVersion) {
        json.put("browserVersion", browserVersion);
    }

    public void setDevice(String device) {
        json.put("device", device);
    }

    public void setRemoteAddress(String remoteAddress) {
        json.put("remoteAddress", remoteAddress);
    }

    public void addParam(String key, String value) {
        json.getJSONObject("params").put(key, value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
