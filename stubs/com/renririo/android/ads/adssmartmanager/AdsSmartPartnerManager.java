// Stand-in for the ad partner module's smart partner manager (separate ads module; no real ad
// networks here): records what it is asked to install or mark installed and the lifecycle calls.
package com.renririo.android.ads.adssmartmanager;

import android.app.Activity;

import com.renririo.android.ads.AdsPartnerManager;

import java.util.HashMap;

public class AdsSmartPartnerManager extends AdsPartnerManager {
    /** The manager created last. */
    public static AdsSmartPartnerManager last;

    public AdsSmartPartnerManager() {
        last = this;
    }

    public void DetectInstallers(Activity activity) {
        this.activity = activity;
        calls.add("DetectInstallers");
    }

    public void InstallAll(Activity activity, String partnersString) {
        this.activity = activity;
        installAllRequests.add(partnersString);
    }

    public void InstallPartner(String partnerName, Activity activity) {
        this.activity = activity;
        installedPartners.add(partnerName);
    }

    public void InstallPartner(String partnerName, Activity activity, HashMap<String, String> options) {
        InstallPartner(partnerName, activity);
        partnerOptions.put(partnerName, new HashMap<>(options));
    }

    public void SetAllInstalled(String installersString) {
        setAllInstalledRequests.add(installersString);
    }

    public void SetInstalled(String installer) {
        markedInstalled.add(installer);
    }

    /** No ad is ever shown, so back is never consumed. */
    public boolean OnBackPressed() {
        calls.add("OnBackPressed");
        return false;
    }

    public void OnCreate() {
        calls.add("OnCreate");
    }

    public void OnStart() {
        calls.add("OnStart");
    }

    public void OnResume() {
        calls.add("OnResume");
    }

    public void OnPause() {
        calls.add("OnPause");
    }

    public void OnStop() {
        calls.add("OnStop");
    }

    public void OnDestroy() {
        calls.add("OnDestroy");
    }
}
