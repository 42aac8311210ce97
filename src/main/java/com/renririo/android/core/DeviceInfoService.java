/*
 * Collects device and app identifiers for the Unity player: the advertising id and its limit flag,
 * an OAID read through the imported oaid utilities, package version, model, OS version, telephony
 * and Wi-Fi identifiers and the Android id. The constructor captures UnityPlayer.currentActivity,
 * starts a background thread that fills mIDFA and mIDFAStatus, then reads the OAID on the calling
 * thread. getIDFA and the OAID getters read those cached fields, so getIDFA returns "" until the
 * thread finishes; the other getters query the system on each call. Failures are logged and turned
 * into fallback values instead of thrown.
 */
package com.renririo.android.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Logger;
import com.adjust.sdk.oaid.AdjustOaid;
import com.adjust.sdk.oaid.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Map;

public class DeviceInfoService 
{	
	private static DeviceInfoService _instance = null;
	
	/**
	 * Captured once at construction; all later queries use this activity even after the Unity
	 * player moves to another.
	 */
	private Activity mActivity = null;

	/**
	 * Written by the background thread started in getIdThread and read on the caller's thread;
	 * null until the lookup succeeds.
	 */
	private String mIDFA = null;
	private boolean mIDFAStatus = false;
	
	/**
	 * Set from the map entry "oaid"; the status below is true only when "oaid_tracking_enabled" is
	 * exactly "1".
	 */
	private String HuaweiOaid = null;
	private boolean HuaweiOaidStatus = false;
	
	public DeviceInfoService()
	{
		Log.v("IDFA", "Renririo Unity DeviceInfoService init");
		mActivity = UnityPlayer.currentActivity;
		getIdThread();
		FetchHuaweiOaid();
	}
	
	public static DeviceInfoService getInstance()
	{
		if(_instance == null)
			_instance = new DeviceInfoService();
		
		return _instance;
	}

	public void FetchHuaweiOaid() {
		try {
			Logger adjustLogger = new Logger();
			// LinkageError is caught apart from Exception, so a missing or mismatched OAID library
			// only logs instead of aborting construction.
			AdjustOaid.readOaid(mActivity);
			Map<String, String> oaidMap = Util.getOaidParameters(mActivity, adjustLogger);
			if(oaidMap != null) {
				this.HuaweiOaid = oaidMap.get("oaid");
				this.HuaweiOaidStatus = "1".equals(oaidMap.get("oaid_tracking_enabled"));
			}
		} catch (LinkageError e) {
			Log.e("IDFA", "Huawei: LinkageError: " + e.getMessage() + ", type=" + e.getClass().getName());
		} catch (Exception e) {
			Log.e("IDFA", "Huawei: Error: " + e.getMessage());
		}
		Log.v("IDFA", "FetchHuaweiOaid: HuaweiOaid=" + this.HuaweiOaid + ", status=" + this.HuaweiOaidStatus);
	}
	
	public String GetAmazonAdvertisingID() {
		String advertisingId = "";
		try {
			ContentResolver contentResolver = mActivity.getContentResolver();
			// getInt throws SettingNotFoundException when "limit_ad_tracking" does not exist,
			// skipping the id read and leaving ""; its value is otherwise unused. If the flag
			// exists but the id does not, getString returns null.
			Settings.Secure.getInt(contentResolver, "limit_ad_tracking");
			advertisingId = Settings.Secure.getString(contentResolver, "advertising_id");
		} catch (Settings.SettingNotFoundException e) {
		}
		return advertisingId;
	}

	public String GetHuaweiAdvertisingID() {
		if (this.HuaweiOaid == null) {
			return "";
		}
		return this.HuaweiOaid;
	}

	public String getBundleVersion()
	{
		try
		{
			// Same lookup as getBundleVersionCode; any failure yields "0" here and -1 there.
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);	
			return pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.v("MTM", "Name not found: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.v("MTM", "Error: " + e.getMessage());
		}

		return "0";
	}
	
	public int getBundleVersionCode()
	{
		try
		{
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);	
			return pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.v("MTM", "Name not found: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.v("MTM", "Error: " + e.getMessage());
		}

		return -1;
	}
	
	public String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public String getDeviceVendor()
	{
		return Build.MANUFACTURER;
	}
	
	public boolean getHuaweiAdvertisingStatus() {
		return this.HuaweiOaidStatus;
	}

	public String getIDFA() {
		if (this.mIDFA == null) {
			return "";
		}
		return this.mIDFA;
	}
	
	public boolean getIDFAStatus()
	{
		return this.mIDFAStatus;
	}
	
	public String getIDTelefonia() {
		// Stays "NULL" when there is no telephony service or device id, or when the call throws,
		// for example a SecurityException without the phone-state permission.
		String res = "NULL";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if ((telephonyManager != null) && (telephonyManager.getDeviceId() != null))
				res = telephonyManager.getDeviceId();
			return res;
		} catch (Exception ex) {
			ex.printStackTrace();
			return res;
		}
	}
	
	public void getIdThread(){
		Runnable r = new Runnable(){
			public void run(){
				try{					
					// getAdvertisingIdInfo blocks on a service connection and refuses the main
					// thread, hence the separate thread; each failure type only logs and leaves
					// the cached fields unchanged.
					Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					
					if(adInfo != null)
					{
						String idfa = adInfo.getId();

						boolean isLAT = adInfo.isLimitAdTrackingEnabled();

						mIDFA = idfa;
						// This flag is the limit-ad-tracking setting, so true means tracking is
						// limited, the reverse sense of HuaweiOaidStatus.
						mIDFAStatus = isLAT;
						
						Log.e("IDFA", "mIDFA = " + mIDFA);
						Log.e("IDFA", "mIDFAStatus = " + mIDFAStatus);
					}
				}
				catch (IOException ex) {
					Log.e("IDFA", "IO EXception: " + ex.getMessage());
				}
				catch (IllegalStateException ex) {
					Log.e("IDFA", "IllegalStateExc: " + ex.getMessage());
				}
				catch (GooglePlayServicesNotAvailableException e) {
					Log.e("IDFA", "Services not available: " + e.getMessage());
				}
				catch (GooglePlayServicesRepairableException e) {
					Log.e("IDFA", "Repairable: " + e.getMessage());
				}
				catch (ClassNotFoundException e)
				{
					Log.e("IDFA", "ClassNotFound: " + e.getMessage());
				}
				catch (Exception e) {
					Log.e("IDFA", "Error: " + e.getMessage());
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	public String getMacAddress(){
		String res = "Null";
		try {
			WifiManager wifiMan = (WifiManager) mActivity.getSystemService(
					Context.WIFI_SERVICE);

			// Returns "Null" without a Wi-Fi service or connection info and "" when the MAC is
			// null; recent Android versions report a fixed placeholder address instead of the
			// hardware one.
			if ((wifiMan != null) && (wifiMan.getConnectionInfo()!=null)){
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				if (wifiInf.getMacAddress() == null)
					return "";
				res = wifiInf.getMacAddress();
			}
		} catch (Exception ex) {
				ex.printStackTrace();
		}
		return res;
	}
	
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public String getUDID()
	{
		// "Null" remains only when the lookup throws.
		String res = "Null";
		try {
			res = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
