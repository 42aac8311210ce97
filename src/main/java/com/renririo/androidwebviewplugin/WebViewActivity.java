/*
 * Full-screen activity that hosts one WebView, with static methods that let other code run scripts
 * in it or close it. Static fields hold the current WebView, the activity and the listener, so
 * init must run before invokeScriptAsync, close or any page event uses the listener. onCreate
 * fills the view fields and configures the page from the Intent extras url, html, back and
 * orientation. Page JavaScript calls externalNotify.notify, which arrives at notify here: a JSON
 * object whose event is webViewClosed closes the activity, and every other message, including
 * non-JSON text, goes to the listener.
 */
package com.renririo.androidwebviewplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements ICallbackListener {

	private static WebView webView;
	private static Activity thisActivity;
	private static IWebViewListener listener;

	public static void init(IWebViewListener listener) {
		WebViewActivity.listener = listener;
	}

	public static void invokeScriptAsync(String script) {
		if (webView != null) {
			webView.evaluateJavascript(script, null);
		} else {
			listener.error("not initialized");
		}
	}

	/**
	 * Clears the WebView reference and finishes the activity. listener.closed fires if either one
	 * was still set; when neither was, only the not-initialized error is reported.
	 */
	public static void close() {
		boolean isClosed = false;
		if (webView != null) {
			webView = null;
			isClosed = true;
		}
		else {
			listener.error("not initialized");
		}
		if (thisActivity != null) {
			thisActivity.finish();
			thisActivity = null;
		}
		else if (!isClosed) {
			return;
		}
		listener.closed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		thisActivity = this;
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		JsCallback jsCallback = new JsCallback(this);
		webView.addJavascriptInterface(jsCallback, "externalNotify");
		Intent intent = getIntent();
		if (intent.hasExtra("back")) {
			int back = intent.getIntExtra("back", -1);
			webView.setBackgroundColor(back);
		}
		if (intent.hasExtra("orientation")) {
			int orientation = intent.getIntExtra("orientation", -1);
			// A negative extra leaves the requested orientation unchanged.
			if (orientation >= 0) setRequestedOrientation(orientation);
		}
		String url = intent.getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		} else {
			String html = intent.getStringExtra("html");
			webView.loadData(html, "text/html", null);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			listener.closed();
			webView = null;
			thisActivity = null;
			super.onBackPressed();
		}
	}

	@Override
	public void notify(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject.has(WebViewEvents.EVENT_KEY)) {
				String event = jsonObject.getString(WebViewEvents.EVENT_KEY);
				if (WebViewEvents.EVENT_WEBVIEW_CLOSED.equals(event)) {
					close();
				} else {
					listener.notify(jsonData);
				}
			} else {
				listener.notify(jsonData);
			}
		} catch (JSONException e) {
			listener.notify(jsonData);
		}
	}
}
