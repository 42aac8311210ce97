/*
 * Keeps RenririoGCM.APP_ACTIVE in step with this Unity activity's window focus, and passes the
 * launching intent and each later intent to RenererioGCM.readLaunchNotification so notification
 * data is read however the activity is reached.
 */
package com.renririo.androidunity.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renririo.androidunity.push.RenririoGCM;
import com.unity3d.player.UnityPlayerNativeActivity;

public class RenririoUnityActivity extends UnityPlayerNativeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("FS", "Overrided " + RenririoUnityActivity.class.getSimpleName() + " >>> STARTING INPUT POINT!");
		// Set before super.onCreate so the flag is already true while the Unity player starts,
		// before the first focus event arrives.
		RenririoGCM.APP_ACTIVE = true;	//сразу переводим и не раздумываем
		// The launch intent is handed over before the base class creates the player.
		RenririoGCM.readLaunchNotification(getIntent(), this);
		super.onCreate(savedInstanceState);		//вызываем базовый метод
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("MGCM", "Processing new Intent");
		// The argument is used rather than getIntent, because onNewIntent does not replace the
		// activity's stored intent here.
		RenririoGCM.readLaunchNotification(intent, this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.v("FS", "Focus changed: " + hasFocus);      
		RenririoGCM.APP_ACTIVE = hasFocus;		//если поймали фокус - активны, если потеряли - нет
		super.onWindowFocusChanged(hasFocus);       //пропускаем этот вызов дальше
	}
}
