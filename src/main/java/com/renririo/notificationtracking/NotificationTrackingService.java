/*
 * Keeps one process-wide tracker that records delivered push messages and forwards them to the
 * tracking server. A static Android context must be set through updateContext before the singleton
 * is first built, because the constructor opens the storage file with it. The constructor also
 * starts a dedicated handler thread. init and notificationReceived do no file or network work on
 * the caller's thread: they post it to that thread, so storage read-modify-write cycles and HTTP
 * sends run one at a time in posted order. Each posted task ends by asking the transport to try a
 * send.
 */
package com.renririo.notificationtracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class NotificationTrackingService {
    /**
     * Static so it can be set before the singleton exists; the constructor reads it, and later
     * changes are pushed into the existing storage.
     */
    private static Context context;

    private static final String TAG = "[NTS]/native";

    /**
     * Volatile so the double-checked lock in sharedInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile NotificationTrackingService instance;
    private ServiceStorage Storage;
    private Transport NetworkTransport;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Copies every non-null field of the message's notification block into a string map, turning
     * the image and link URIs into strings; it returns null when the message has no notification
     * block, and the stored record then simply has no "notification" entry.
     */
    private static Map<String, String> getNotification(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            return null;
        }

        Map<String, String> notificationData = new HashMap<>();
        if (notification.getTitle() != null)
            notificationData.put("title", notification.getTitle());
        if (notification.getBody() != null)
            notificationData.put("body", notification.getBody());
        if (notification.getIcon() != null)
            notificationData.put("icon", notification.getIcon());
        if (notification.getImageUrl() != null)
            notificationData.put("imageUrl", notification.getImageUrl().toString());
        if (notification.getSound() != null)
            notificationData.put("sound", notification.getSound());
        if (notification.getTag() != null)
            notificationData.put("tag", notification.getTag());
        if (notification.getColor() != null)
            notificationData.put("color", notification.getColor());
        if (notification.getClickAction() != null)
            notificationData.put("clickAction", notification.getClickAction());
        if (notification.getChannelId() != null)
            notificationData.put("channelId", notification.getChannelId());
        if (notification.getLink() != null)
            notificationData.put("link", notification.getLink().toString());
        if (notification.getTicker() != null)
            notificationData.put("ticker", notification.getTicker());

        return notificationData;
    }

    private void updateStorageContext(Context context) {
        if (Storage != null) {
            Storage.updateContext(context);
        }
    }

    /**
     * Without a context the constructor logs and returns, leaving storage, transport and handler
     * unset.
     */
    private NotificationTrackingService() {
        if (context == null) {
            Log.e(TAG, "NotificationTrackingService.ctor: no context specified. call NotificationTrackingService.updateContext before usage");
            return;
        }

        Storage = new ServiceStorage(context);
        String serverURL = Storage.serverUrl();
        // Restores a transport from settings saved by an earlier init, so messages arriving before
        // init is called again can still be sent. The server URL and prod flag are written
        // together by updateMetadataAndSettings, so a stored URL implies a stored flag.
        if (serverURL != null && serverURL.length() != 0) {
            NetworkTransport = new Transport(Storage.isProdMode(), Storage, serverURL);
        }
        // A single background looper thread serializes all storage and network work posted by init
        // and notificationReceived.
        handlerThread = new HandlerThread("storage-handler-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static NotificationTrackingService sharedInstance() {
        if (instance == null) {
            synchronized(NotificationTrackingService.class) {
                if (instance == null) {
                    instance = new NotificationTrackingService();
                }
            }
        }
        return instance;
    }

    /**
     * On the first call the old context is null, so the value is only stored and the singleton
     * built later picks it up. On later calls with a different context, the singleton's storage is
     * switched to the new one before the static field changes.
     */
    public static void updateContext(Context context) {
        if (NotificationTrackingService.context != context) {
            if (NotificationTrackingService.context != null) {
                NotificationTrackingService.sharedInstance().updateStorageContext(context);
            }
            NotificationTrackingService.context = context;
        }
    }

    public void init(final Map<String, Object> metadata, final boolean isProdMode, final String trackingServerURL) {
        Log.d(TAG, String.format("NotificationTrackingService.init: metadata=%s, mode=%b, url=%s",
                metadata, isProdMode, trackingServerURL));

        // Runs on the handler thread, behind any notification tasks already queued, so settings
        // are saved before the transport is updated or created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Storage.updateMetadataAndSettings(metadata, isProdMode, trackingServerURL);
                if (NetworkTransport != null) {
                    NetworkTransport.updateMode(isProdMode, trackingServerURL);
                } else {
                    // The first init after a start with no stored URL creates the transport here.
                    NetworkTransport = new Transport(isProdMode, Storage, trackingServerURL);
                }
                NetworkTransport.tryToSendData();
            }
        });
    }

    public void notificationReceived(final RemoteMessage remoteMessage) {
        // Queued on the same thread as init, so storage writes from both never interleave.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Storage.appendNotification(remoteMessage.getData(), getNotification(remoteMessage));
                if (NetworkTransport != null) {
                    NetworkTransport.tryToSendData();
                }
            }
        });
    }
}
