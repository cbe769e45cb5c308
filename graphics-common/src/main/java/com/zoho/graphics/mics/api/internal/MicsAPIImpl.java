/*
 * Records one feature-usage event by building a TrackerData from the user, org, plan, optional
 * browser details and remote address, and the string form of each entry in trackObj, then handing
 * it to TrackerDataStore. Orgs for which the IAM check refuses tracking are logged and skipped.
 * Any exception raised while building or storing the data is caught and logged as a warning rather
 * than rethrown. The finally block calls FeatureTracker.complete on every exit, including the
 * early return, and logs its own failures as severe.
 */
package com.zoho.graphics.mics.api.internal;

import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.common.util.GraphicsIAMUtil;
import com.zoho.graphics.mics.api.MicsAPI;
import com.zoho.instrument.ma.FeatureTracker;
import com.zoho.instrument.ma.TrackerData;
import com.zoho.instrument.ma.TrackerDataStore;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MicsAPIImpl implements MicsAPI {

  public static Logger logger = Logger.getLogger(MicsAPIImpl.class.getName());

  @Deprecated
  @Override
  public void watch(String featureName, JSONObject trackObj, long zuid, long zsoid, String paymentPlanName, int serviceOrgType) {
    // Forwards nulls for the browser details and address, so those TrackerData fields are left
    // unset.
    watch(featureName, trackObj, zuid, zsoid, paymentPlanName, null, null, serviceOrgType);
  }

  @Override
  public void watch(String featureName, JSONObject trackObj, long zuid, long zsoid, String paymentPlanName, Map browserDetails, String remoteAddr, int serviceOrgType) {
    try {
      // A null trackObj fails at this call and ends up in the warning log, with nothing sent.
      logger.log(Level.INFO, "MICS WATCH : Feature = {0}; Data tracked = {1}; ZUID = {2}, ZSOID = {3}; Payment plan = {4}.", new String[]{featureName, trackObj.toString(), String.valueOf(zuid), String.valueOf(zsoid), paymentPlanName});
      if (!GraphicsIAMUtil.isServiceOrgTrackingAllowed(serviceOrgType, zsoid)) {
        logger.log(Level.INFO, "Mics Tracking not allowed for this service org. ZSOID: {0}", String.valueOf(zsoid));
        return;
      }
      TrackerData data = new TrackerData(featureName, featureName);
      data.setZuid(zuid);
      data.setOrgID(zsoid);
      data.setPaymentPlan(paymentPlanName);
      FeatureTracker.includeSasID(data);
      if (browserDetails != null) {
        // Each value must be a String, since any other type throws ClassCastException, which is
        // caught below. A missing key yields null.
        data.setBrowser((String) browserDetails.get("name"));
        data.setBrowserVersion((String) browserDetails.get("version"));
        data.setDevice((String) browserDetails.get("device"));
      }
      if (remoteAddr != null) {
        data.setRemoteAddress(remoteAddr);
      }
      Iterator<String> itr = trackObj.keys();
      while (itr.hasNext()) {
        String key = itr.next();
        // optString stores each value as text, so numbers or nested objects arrive as strings.
        data.addParam(key, trackObj.optString(key));
      }
      logger.log(Level.INFO, "Sending data {0} for feature {1} to MICS.", new String[]{data.toString(), featureName});
      TrackerDataStore.addTrackerData(data);
      logger.log(Level.INFO, "Added data (feature = {0}) to MICS Tracking", new String[]{featureName});
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception occurred while tracking the feature {0} : {1}", new String[]{featureName, IOUtil.getExceptionAsString(ex)});
    } finally {
      try {
        FeatureTracker.complete();
        logger.log(Level.INFO, "MICS Feature Tracking complete");
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Exception occurred while completing MICS Feature Tracking: {0}", new String[]{IOUtil.getExceptionAsString(e)});
      }
    }
  }
}
