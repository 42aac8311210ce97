/*
 * Lets the host app show a URL or an HTML string in WebViewActivity, run scripts in it and close
 * it. init must be called first: it stores the host activity and callback, and registers a
 * listener that turns errors and closes into small JSON events. Every event, whether it comes from
 * the page or from that listener, reaches the callback on the host activity's UI thread.
 */
package com.renririo.androidwebviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.json.JSONObject;

public class WebViewController {

	private static ICallbackListener unityCallback;

	private  static Activity mainActivity;

	public static void closeWebView() {
		WebViewActivity.close();
	}

	public static final void init(Activity activity, ICallbackListener listener) {
		mainActivity = activity;
		unityCallback = listener;
		WebViewActivity.init(new IWebViewListener() {
			@Override
			public void error(String desc) {
				// Builds {"event":"error","desc":desc}, with desc quoted as a JSON string.
				notify(String.format("{\"%s\":\"%s\",\"%s\":%s}"
					, WebViewEvents.EVENT_KEY, WebViewEvents.EVENT_ERROR
					, WebViewEvents.DESCRIPTION_KEY, JSONObject.quote(desc)
				));
			}

			@Override
			public void closed() {
				notify(String.format("{\"%s\":\"%s\"}"
					, WebViewEvents.EVENT_KEY, WebViewEvents.EVENT_WEBVIEW_CLOSED
				));
			}

			@Override
			public void notify(String jsonData) {
				WebViewController.notify(jsonData);
			}
		});
	}

	public static void invokeScriptAsync(String script) {
		WebViewActivity.invokeScriptAsync(script);
	}

	/**
	 * Posts the event to the UI thread and checks the callback there, so a null callback drops the
	 * event.
	 */
	private static void notify(String jsonData) {
		mainActivity.runOnUiThread(() -> {
			if (unityCallback != null) {
				unityCallback.notify(jsonData);
			}
		});
	}

	public static void showFromText(String html, int back, int orientation) {
		Intent intent = new Intent(mainActivity, WebViewActivity.class);
		intent.putExtra("html", html);
		showWebView(intent, back, orientation);
	}

	public static void showUrl(String url, int back, int orientation) {
		Intent intent = new Intent(mainActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		showWebView(intent, back, orientation);
	}

	/**
	 * An orientation below zero maps to sensor, zero maps to sensor landscape, and any positive
	 * value maps to sensor portrait. A back value of -1 adds no background extra.
	 */
	private static void showWebView(Intent intent, int back, int orientation) {
		if (back != -1) intent.putExtra("back", back);
		intent.putExtra("orientation", orientation < 0
			? ActivityInfo.SCREEN_ORIENTATION_SENSOR
			: orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
		);
		mainActivity.startActivity(intent);
	}
}
