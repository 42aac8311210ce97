/*
 * Holds tracking identifiers for an app in two places: in-memory fields set by callers (user,
 * traffic source, app group, secret key), and values kept in a private SharedPreferences store
 * named MTM_TRACKING_SETTING. setActivity must be called first, because the preference store and
 * the system-service lookups all go through mActivity. setActivity also starts a background thread
 * that fills the advertising ID and the limit-ad-tracking flag. Stored getters return 0, false or
 * empty text when a key is absent, and each setter commits synchronously. getUid creates a random
 * id once and reuses it afterwards.
 */
package com.renririo.androidunity.mtm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.renririo.lib.mtm.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class MtmConfig {

	
	private String mUserId	= null;	//id пользователя
	private String mSocId	= null;	//id источника трафика
	private String mAppGroup	= null;	//id группы приложений
	private SharedPreferences mSettings = null;//хранилище на тел
	private Activity mActivity	= null;	// контекст активити
	private String PREFS_NAME = "MTM_TRACKING_SETTING";	//имя хранилища
	private String mSectetKey	= null; // секретный ключ
	
	//для GPS
	private String mIDFA	= null;	//Гугл служба ID рекламы
	/**
	 * Limit-ad-tracking flag from Play Services; it stays false until the background lookup in
	 * getIdThread succeeds.
	 */
	private boolean mIDFAStatus	= false;
	
	
	
	/**
	 * Opened lazily on the application context.
	 */
	private SharedPreferences getSetting() {
		// Needs mActivity from setActivity; the cached instance is reused for every later read and
		// commit.
		if (mSettings==null) {
			mSettings = mActivity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return mSettings;
	}
	
	/**
	 * Draws 32 characters at random, with repeats possible, from the code alphabet and appends the
	 * hash code of the current Time object. It returns MD5.encode of that string; getUid calls it
	 * only when no uid is stored yet.
	 */
	public String generateUid() {
		Random random = new Random();
		String code = "qwertyuioplkjhhgffdazxcvbnmSJDK973625170zxcvbnmjvnsfjhvogPDAJMBYWNMZjfpigoriogjfxdpoorjd47985484513ACGUOPPLBVvCXSDFGjjAkaldPOQIWEUYIZBJFDHKSNC1384864hshkabnzsdqetfbgxhmtgcbbvljldsfvhaui";
		String uidBull = "";

		for (int i = 0; i < 32; i++) {
			uidBull += code.charAt(random.nextInt(code.length()));
		}

		Time now = new Time();
		now.setToNow();
		
		uidBull = MD5.encode(uidBull + now.hashCode());
		return uidBull;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public String getAppGroup() {
		return mAppGroup;
	}
	
	/**
	 * Each banner has its own counter key, e.g. bannerId 7 reads banner_id_7; it is 0 until
	 * setCountBannerShow writes it.
	 */
	public int getCountBannerShow(int bannerId) {
		String key = "banner_id_"+bannerId;		
		return getSetting().getInt(key, 0);
	}
	
	public int getCreated() {
		return getSetting().getInt("created", 0);
	}
	
	/**
	 * False for events never marked; setCustomEvent only ever writes true, so a marked event stays
	 * marked.
	 */
	public Boolean getCustomEvent(String nameEvent) {
		return getSetting().getBoolean("customEvent_"+nameEvent, false);
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String getDeviceType() {
		return "android";
	}

	public boolean getFlagOrganicParams() {
		return getSetting().getBoolean("setOrganicParams", false);
	}
	
	/*****************************GPS**************************************/
	public String getIDFA(){
		// Empty text until the background lookup stores a non-null id, so callers never receive
		// null here.
		return mIDFA == null ? "" : mIDFA;
	}
	
	public boolean getIDFAStatus(){
		return mIDFAStatus;
	}
	

	/**
	 * Keeps the text NULL when the telephony service gives no device id or when the call throws.
	 */
	public String getIDTelefonia() {
		String id = "NULL";
		try {
			TelephonyManager tm = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getDeviceId()!=null) 
				id = tm.getDeviceId();
		} catch (Exception e) {
			id = "NULL";
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * The Play Services advertising-ID call blocks and must not run on the main thread, so it runs
	 * on a new thread. On success both fields are written from that thread. On any of the caught
	 * failures they keep their previous values and only a log line is written.
	 */
	public void getIdThread(){
	
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
					String advertId = adInfo.getId();
					boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					mIDFA = advertId;
					mIDFAStatus = isLAT;
					Log.e("IDFA", "mIDFA = "+mIDFA);
					Log.e("IDFA", "mIDFAStatus = "+mIDFAStatus);
				} catch (IOException e) {
					Log.e("IDFA","IO EXception: "+e.getMessage());
				} catch (IllegalStateException e){
					Log.e("IDFA","IllegalStateExc: "+e.getMessage());
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e("IDFA","Services not available: "+e.getMessage());
				} catch (GooglePlayServicesRepairableException e) {
					Log.e("IDFA","Repairable: "+e.getMessage());
				}
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
		
	}

	public Boolean getIsTrack() {
		return getSetting().getBoolean("isTrack", false);
	}

	public int getLastLog() {
		return getSetting().getInt("lastLog", 0);
	}
	


	/**
	 * Null text is set only when the lookup throws; if the wifi service is absent the initial
	 * value is returned unchanged.
	 */
	public String getMacAddress() {
		String mac = "Null";
		try {
			WifiManager mng = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			if (mng != null) {
				mac = mng.getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
			mac = "Null";
			e.printStackTrace();
		}
		return mac;
	}

	public float getMoney() {
		return getSetting().getFloat("money", 0);
	}

	public String getOS() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	public String getPartnerInfo() {
		return getSetting().getString("partnerInfo", "");
	}

	public int getPayCount() {
		return getSetting().getInt("pay_count", 0);		
	}

	
	/**
	 * Concatenates the file's lines with no separator, e.g. lines "a" and "b" give "ab". Returns
	 * empty text if the file does not exist, and otherwise whatever was read before any failure.
	 */
	public String getRefferer(){
		String file = mActivity.getFilesDir() + "/files/Referrer.dat";
		File referrerFile = new File(file);

		String readLine = "";
		String result = "";
		if (!referrerFile.exists()) {
			return result;
		}

		try {

			InputStream inputStream = new FileInputStream(referrerFile);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);

			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			while ((readLine = bufferedReader.readLine()) != null) {
				result += readLine;
			}
			bufferedReader.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getSectetKey() {
		return mSectetKey;
	}

	public String getSocId() {
		return mSocId;
	}
	
	public String getTrackId() {
		return getSetting().getString("trackParam", "");
	}

	public String getTrackingType() {
		return "referrer";

	}
	
	/**
	 * ANDROID_ID from secure settings; the text Null is returned only if the lookup throws.
	 */
	public String getUDID() {
		String idAndroid = "Null";
		try {
			idAndroid = Settings.Secure.getString(mActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			idAndroid = "Null";
			e.printStackTrace();
		}
		return idAndroid;
	}
	
	/**
	 * Returns the stored uid when the key exists. Otherwise it generates one, commits it and
	 * returns it, so later calls and later launches get the same value.
	 */
	public String getUid() {
		if(this.getSetting().contains("uid")){
			return this.getSetting().getString("uid", "");
		}

		String uid= this.generateUid();
		SharedPreferences.Editor editor = this.getSetting().edit();
		editor.putString("uid", uid);
		editor.commit();
		return uid;
	}
	
	/**
	 * Builds a Dalvik-style agent string from the VM version and the Android release, using 1.0 if
	 * the release is empty. The model is added only on release builds (codename REL), and the
	 * build id is added if present, e.g. Dalvik/2.1.0 (Linux; U; 9; Pixel Build/PQ3A).
	 */
	public String getUserAgent(){
		StringBuilder stringBuilder = new StringBuilder(64);

        stringBuilder.append("Dalvik/");
        stringBuilder.append(System.getProperty("java.vm.version"));
        stringBuilder.append(" (Linux; U; ");

        String androidTagVersion = Build.VERSION.RELEASE;

        stringBuilder.append(androidTagVersion.length() > 0 ? androidTagVersion : "1.0");
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = android.os.Build.MODEL;
            if (model.length() > 0) {
                stringBuilder.append("; ");
                stringBuilder.append(model);
            }
		}
		String id = Build.ID;
		if (id.length() > 0) {
			stringBuilder.append(" Build/");
			stringBuilder.append(id);
		}
		stringBuilder.append(")");
		return stringBuilder.toString();
	}
	

	public String getUserId() {
		return mUserId;
	}
	
	/**
	 * Must come before any preference or device call. Each call also starts a new advertising-ID
	 * lookup thread.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		getIdThread();
	}

	public void setAppGroup(String mAppGroup) {
		this.mAppGroup = mAppGroup;
	}
	
	public void setCountBannerShow(int bannerId, int count) {
		// commit writes synchronously, so a getter called right after sees the new count.
		SharedPreferences.Editor setting = getSetting().edit();
		String key = "banner_id_"+bannerId;
		setting.putInt(key, count);
		setting.commit();
	}
	
	public void setCreated(int created) {
		SharedPreferences.Editor editor = getSetting().edit();
		editor.putInt("created", created);
		editor.commit();
	}
	
	/**
	 * Marks the event under customEvent_<name> with true; nothing shown writes false.
	 */
	public void setCustomEvent(String event) {
		SharedPreferences.Editor setting = getSetting().edit();
		String key = "customEvent_"+event;
		setting.putBoolean(key, true);
		setting.commit();
	}

	/**
	 * Only ever sets the organic-params flag to true; no shown method resets it.
	 */
	public void setFlagOrganicParams() {
		SharedPreferences.Editor setting = getSetting().edit();
		setting.putBoolean("setOrganicParams", true);
		setting.commit();
	}
	
	public void setIsTrack(Boolean val) {
		SharedPreferences.Editor s = getSetting().edit();
		s.putBoolean("isTrack", val);
		s.commit();
	}

	public void setLastLog(int val) {
		SharedPreferences.Editor s = getSetting().edit();
		s.putInt("lastLog", val);
		s.commit();
	}

	public void setMoney(float val) {		
		SharedPreferences.Editor s = getSetting().edit();
		s.putFloat("money", val);
		s.commit();
	}
	
	public void setPartnerInfo(String partnerInfo) {
		SharedPreferences.Editor s = getSetting().edit();
		s.putString("partnerInfo", partnerInfo);
		s.commit();
	}

	public void setPayCount(int val) {
		SharedPreferences.Editor s = getSetting().edit();
		s.putInt("pay_count", val);
		s.commit();
	}

	public void setSectetKey(String mSectetKey) {
		this.mSectetKey = mSectetKey;
	}

	public void setSocId(String mSocId) {
		this.mSocId = mSocId;
	}
	
	public void setTrackId(String val) {
		SharedPreferences.Editor s = getSetting().edit();
		s.putString("trackParam", val);
		s.commit();
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}
	
	
}
