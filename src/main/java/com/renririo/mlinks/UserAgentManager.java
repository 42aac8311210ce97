/*
 * Reads the default WebView user agent, either directly or on a background AsyncTask that passes
 * the result to a callback on the main thread.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebSettings;

public class UserAgentManager {

    public static String getUserAgent(Context context) {
        String userAgent = null;

        try {
            // Any exception is logged and null is returned, so callers must accept a null agent.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            Log.d("MLinks", "Error getting user agent from websettings (new):" + e);
        }

        return userAgent;
    }

    public static void getUserAgentAsync(Context context, final Action<String> callback) {
        AsyncTask<Void, Void, String> getUserAgentTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return getUserAgent(context);
            }

            @Override
            protected void onPostExecute(String userAgent) {
                if (callback != null) {
                    callback.run(userAgent);
                }
            }
        };
        // execute runs tasks one at a time on AsyncTask's shared serial executor.
        getUserAgentTask.execute();
    }
}
