/*
 * Serves as the entry point that callers use to configure tracking and report received messages.
 * init first records the context. It then looks up the Google advertising id on a background
 * thread and, back on the main thread, reads the Android device id. It builds the metadata map
 * from those ids, the platform and the project, and hands it to the service singleton along with
 * the mode and server URL. notificationReceived refreshes the context and forwards the message to
 * the same singleton.
 */
package com.renririo.notificationtracking;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificationTrackingServiceController {
    private static final String TAG = "[NTS]/native";

    public static void init(final Context context, final boolean isProdMode, final String trackingServerURL, final String project) {
        NotificationTrackingService.updateContext(context);
        // The advertising-id lookup blocks and may fail, so it runs in doInBackground; any failure
        // is logged and leaves the id null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo = null;
                String advertisementId = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        advertisementId = adInfo.getId();
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e(TAG, "NotificationTrackingServiceController.init: get gaid exception", e);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e(TAG, "NotificationTrackingServiceController.init: get gaid exception", e);
                } catch (IOException e) {
                    Log.e(TAG, "NotificationTrackingServiceController.init: get gaid exception", e);
                }
                return advertisementId;
            }

            @Override
            protected void onPostExecute(String googledAdId) {
                String deviceId = null;
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    Log.e(TAG, "NotificationTrackingServiceController.init: get android_id exception", e);
                }

                final Map<String, Object> metadata = new HashMap<>();
                metadata.put(ServiceStorage.METADATA_KEY_PLATFORM, "android");
                metadata.put(ServiceStorage.METADATA_KEY_PROJECT, project);
                // Missing ids are stored as the literal string "Null" rather than null, so each
                // metadata key is always present.
                metadata.put(ServiceStorage.METADATA_KEY_ADVERTISEMENT_ID, googledAdId != null ? googledAdId : "Null");
                metadata.put(ServiceStorage.METADATA_KEY_DEVICE_ID, deviceId != null ? deviceId :"Null");
                NotificationTrackingService.sharedInstance().init(metadata, isProdMode, trackingServerURL);
            }
        }.execute();
    }

    public static void notificationReceived(Context context, RemoteMessage remoteMessage) {
        // Refreshes the context first, because this call may be the one that builds the singleton.
        NotificationTrackingService.updateContext(context);
        NotificationTrackingService.sharedInstance().notificationReceived(remoteMessage);
    }
}
