/*
 * Fetches the App Set ID through Google Play services and passes its scope and id to a callback on
 * the main thread. The request is asynchronous, and the callback runs only when the task succeeds.
 */
package com.renririo.appsetid;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class AppSetIdReceiver {
	private static boolean isLogsEnabled = false;
	public static void getAppSetId(final Context context, final IResultCallback resultCallback) {
		AppSetIdClient client = AppSet.getClient(context.getApplicationContext());
		Task<AppSetIdInfo> task = client.getAppSetIdInfo();

		task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
			@Override
			public void onSuccess(AppSetIdInfo appSetIdInfo) {
				final int scope = appSetIdInfo.getScope();
				final String id = appSetIdInfo.getId();
				if(isLogsEnabled)
					Log.d("[AppSetId]", "[AppSetId] id received: id=" + id + ", scope=" + scope);
				// Posting through a Handler on the main looper makes the callback run on the main
				// thread.
				final Handler handler = new Handler(context.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						resultCallback.Execute(scope, id);
					}
				});
			}
		});
	}

	/**
	 * Any nonzero value turns on debug logging of received ids.
	 */
	public static void setLogsEnabled(int isLogsEnabledInt) {
		isLogsEnabled = (isLogsEnabledInt != 0);
	}
}
