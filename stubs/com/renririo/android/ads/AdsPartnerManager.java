// Stand-in for the ad partner module (separate ads module; no real ad networks here): the record
// of what the partner manager was asked to do, for tests to read.
package com.renririo.android.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsPartnerManager {
    /** The activity passed last. */
    public Activity activity;
    /** partnersString of each InstallAll call. */
    public final List<String> installAllRequests = new ArrayList<>();
    /** Partner name of each InstallPartner call. */
    public final List<String> installedPartners = new ArrayList<>();
    /** Options given with a partner name, last call wins. */
    public final Map<String, Map<String, String>> partnerOptions = new HashMap<>();
    /** installersString of each SetAllInstalled call. */
    public final List<String> setAllInstalledRequests = new ArrayList<>();
    /** Installer of each SetInstalled call. */
    public final List<String> markedInstalled = new ArrayList<>();
    /** DetectInstallers and lifecycle calls by method name, in order. */
    public final List<String> calls = new ArrayList<>();
}
