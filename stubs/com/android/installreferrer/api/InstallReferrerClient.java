// Stand-in for the Play Install Referrer client (Play Store): answers the referrer the host set with setReferrer;
// with none set the feature counts as not supported.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static volatile String referrer;

    /** The install referrer the Play Store reports for this install; null for none. */
    public static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    private String connected;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        String current = referrer;
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = current;
            listener.onInstallReferrerSetupFinished(current != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
        });
    }

    public ReferrerDetails getInstallReferrer() {
        if (connected == null) {
            throw new IllegalStateException("Install referrer service not connected");
        }
        return new ReferrerDetails(connected);
    }

    public void endConnection() {
        connected = null;
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
