/*
 * Keys and event names shared by the JSON messages sent to the host callback.
 */
package com.renririo.androidwebviewplugin;

public class WebViewEvents {
	public static final String EVENT_KEY = "event";
	public static final String EVENT_WEBVIEW_CLOSED = "webViewClosed";
	public static final String EVENT_ERROR = "error";
	public static final String DESCRIPTION_KEY = "desc";
}
