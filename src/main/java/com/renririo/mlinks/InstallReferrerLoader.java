/*
 * Fetches the Play install referrer and hands it to an InstallReferrerListener. start opens a
 * connection with this object as its state listener. When setup finishes, the referrer is read,
 * the connection is ended, and onHandleReferrer is called with the string, or with null on a
 * non-OK response or a failure. A disconnect triggers another start, up to RetryAttempts times.
 */
package com.renririo.mlinks;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerLoader implements InstallReferrerStateListener {
    private InstallReferrerClient ReferrerClient;
    private InstallReferrerListener Listener;

    /**
     * Defaults to 3; setRetryAttempts changes the limit for any later disconnects.
     */
    private int RetryAttempts = 3;
    private int Attempt = 0;

    public InstallReferrerLoader(Context context, InstallReferrerListener listener)
        throws IllegalArgumentException {
        // Rejected up front because onInstallReferrerSetupFinished calls the listener
        // unconditionally.
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        ReferrerClient = InstallReferrerClient.newBuilder(context).build();
        Listener = listener;
    }
    @Override
    public void onInstallReferrerServiceDisconnected() {
        // Attempt is never reset, so the limit counts disconnects over this loader's whole life;
        // with 3, the fourth disconnect is not retried.
        if (Attempt < RetryAttempts) {
            ++Attempt;
            start();
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        String referrer = null;
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    ReferrerDetails response = ReferrerClient.getInstallReferrer();
                    referrer = response.getInstallReferrer();
                    // Runs only after a successful read; an exception in getInstallReferrer skips
                    // it.
                    ReferrerClient.endConnection();
                } catch (Exception e) {
                    Log.e("[MLinks]", "Exception during getting install referrer:" + e);
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.d("[MLinks]", "InstallReferrer API not available on the current Play Store app");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.d("[MLinks]", "InstallReferrer API Connection could't be established");
                break;
            default:
                Log.d("[MLinks]", "InstallReferrer API responseCode not found.");
        }

        Listener.onHandleReferrer(referrer);
    }

    public void setRetryAttempts(int attempts){
        RetryAttempts = attempts;
    }

    public void start() {
        try {
            ReferrerClient.startConnection(this);
        } catch (Exception e) {
            Log.e("[MLinks]", "Exception during start connection to install referrer api:" + e);
        }
    }
}
