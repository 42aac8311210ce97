/*
 * Exposes notify to page JavaScript and forwards each message to the listener given at
 * construction. A null listener drops the message.
 */
package com.renririo.androidwebviewplugin;

import android.webkit.JavascriptInterface;

public class JsCallback {

	private ICallbackListener listener;

	public JsCallback(ICallbackListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void notify(String jsonData) {
		if (listener != null) {
			listener.notify(jsonData);
		}
	}
}
