/*
 * Static facade over one AdsManager instance that forwards partner-install requests and activity
 * lifecycle events to an AdsSmartPartnerManager, if that manager can be built. Create must run
 * first; before it every static method logs or returns without effect. Install calls pass the
 * stored AppActivity to the partner manager. onDestroy, onPause, onResume, onStart and onStop
 * store the passed activity before forwarding, so later installs use the latest one. When
 * PartnerManager is null, every forwarding method silently returns.
 */
package com.renririo.android.core;

import android.app.Activity;
import android.util.Log;

import com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager;

import java.util.Arrays;
import java.util.HashMap;

public class AdsManager
{
	/**
	 * Shared instance set by Create; null until then, and every static method checks it before
	 * use.
	 */
	public static AdsManager Instance;

	private static final String TAG = "Renririo.AdsManager";

	protected Activity AppActivity;
	/**
	 * Stays null when the class lookups in the constructor fail, which turns every forwarding
	 * method into a no-op.
	 */
	protected AdsSmartPartnerManager PartnerManager = null;

	//--------------------------------------------------------------------------
	private AdsManager(Activity activity) {
		AppActivity = activity;

		//--- Internal 'SmartPartnerManager' installation

		try {
			// If either lookup throws ClassNotFoundException, the manager is never built and
			// PartnerManager keeps its null value.
			Class.forName("com.renririo.android.ads.adssmartmanager.AdsSmartPartnerManager");
			Class.forName("com.renririo.android.ads.AdsPartnerManager");

			PartnerManager = new AdsSmartPartnerManager();
			PartnerManager.DetectInstallers(AppActivity);
		}
		catch (ClassNotFoundException ignored) {
		}

		// OnCreate runs only after a manager was built and DetectInstallers has been given the
		// activity.
		if (PartnerManager != null) {
			PartnerManager.OnCreate();
		}
	}

	//--------------------------------------------------------------------------
	public static void Create(Activity activity) {
		// Later calls keep the first instance and only swap in the new activity, so the partner
		// manager is built and its OnCreate called only on the first call.
		if (Instance == null) {
			Instance = new AdsManager(activity);
		}
		else {
			Instance.SetActivity(activity);
		}
	}

	//--------------------------------------------------------------------------
	public static void InstallAllPartners(String partnersString) {
		if (Instance == null) {
			Log.e(TAG, "InstallAllPartners: trying to install all partners while instance is null!");
			return;
		}

		if (Instance.PartnerManager == null) {
			return;
		}

		// The partner string is handed on unparsed; its format is whatever InstallAll expects.
		Instance.PartnerManager.InstallAll(Instance.AppActivity, partnersString);
	}

	//--------------------------------------------------------------------------
	public static void InstallPartner(String partnerName) {
		AdsManager.InstallPartnerComplex(partnerName, null);
	}

	//--------------------------------------------------------------------------
	public static void InstallPartnerComplex(String partnerName, String[] keyValues) {
		if (Instance == null) {
			Log.e(TAG, "InstallPartner: trying to install partner " + partnerName + " while instance is null!");
			return;
		}

		if (Instance.PartnerManager == null) {
			return;
		}

		// With no options, the overload that takes no map is used.
		if (keyValues == null || keyValues.length <= 0) {
			Instance.PartnerManager.InstallPartner(partnerName, Instance.AppActivity);
			return;
		}

		HashMap<String, String> optionsHash = new HashMap<>();
		// The array is read as key, value pairs: {"a","1","b","2"} gives a→1 and b→2. With an odd
		// length such as {"a","1","b"}, the check fires at i=2, logs and stops, so "b" is dropped
		// but a→1 is still installed. A repeated key keeps its last value because HashMap.put
		// overwrites.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (i + 1 >= keyValues.length) {
				Log.e(TAG, "InstallPartner: invalid amount of arguments in 'keyValues' array! Amount should be even!");
				break;
			}

			optionsHash.put(keyValues[i], keyValues[i + 1]);
		}

		Instance.PartnerManager.InstallPartner(partnerName, Instance.AppActivity, optionsHash);
	}

	//--------------------------------------------------------------------------
	public static void InstallPartners(String[] partnerNames) {
		if (Instance == null) {
			Log.e(TAG, "InstallPartner: trying to install partners " + Arrays.toString(partnerNames) + " while instance is null!");
			return;
		}

		if (Instance.PartnerManager == null) {
			return;
		}

		// Each name is installed on its own, without options.
		for (String partnerName : partnerNames) {
			Instance.PartnerManager.InstallPartner(partnerName, Instance.AppActivity);
		}
	}

	//--------------------------------------------------------------------------
	private void SetActivity(Activity appActivity) {
		AppActivity = appActivity;
	}

	//--------------------------------------------------------------------------
	public static void SetAllInstalled(String installersString) {
		if (Instance == null) {
			Log.e(TAG, "SetAllInstalled: trying to mark all as installed while instance is null!");
			return;
		}

		if (Instance.PartnerManager == null) {
			return;
		}

		Instance.PartnerManager.SetAllInstalled(installersString);
	}

	//--------------------------------------------------------------------------
	public static void SetSomeInstalled(String[] installersArray) {
		if (Instance == null) {
			Log.e(TAG, "SetSomeInstalled: trying to mark partners as installed while instance is null!");
			return;
		}

		if (Instance.PartnerManager == null) {
			return;
		}

		// A null array marks nothing installed.
		if (installersArray == null) {
			return;
		}

		for (String installer : installersArray) {
			Instance.PartnerManager.SetInstalled(installer);
		}
	}

	//--------------------------------------------------------------------------
	public static boolean onBackPressed(Activity activity) {
		// The activity is stored only when the partner manager reports that it handled the press;
		// the result tells the caller whether the press was consumed.
		if (Instance != null && Instance.PartnerManager != null) {
			if (Instance.PartnerManager.OnBackPressed()) {
				Instance.SetActivity(activity);
				return true;
			}
		}

		return false;
	}

	//--------------------------------------------------------------------------
	public static void onDestroy(Activity activity) {
		// Storing the activity before forwarding means later install calls pass this activity.
		if (Instance != null && Instance.PartnerManager != null) {
			Instance.SetActivity(activity);
			Instance.PartnerManager.OnDestroy();
		}
	}

	//--------------------------------------------------------------------------
	public static void onPause(Activity activity) {
		if (Instance != null && Instance.PartnerManager != null) {
			Instance.SetActivity(activity);
			Instance.PartnerManager.OnPause();
		}
	}

	//--------------------------------------------------------------------------
	public static void onResume(Activity activity) {
		if (Instance != null && Instance.PartnerManager != null) {
			Instance.SetActivity(activity);
			Instance.PartnerManager.OnResume();
		}
	}

	//--------------------------------------------------------------------------
	public static void onStart(Activity activity) {
		if (Instance != null && Instance.PartnerManager != null) {
			Instance.SetActivity(activity);
			Instance.PartnerManager.OnStart();
		}
	}

	//--------------------------------------------------------------------------
	public static void onStop(Activity activity) {
		if (Instance != null && Instance.PartnerManager != null) {
			Instance.SetActivity(activity);
			Instance.PartnerManager.OnStop();
		}
	}
}
