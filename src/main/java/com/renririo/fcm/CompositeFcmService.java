/*
 * Firebase messaging service that fans each lifecycle event out to listeners named in the
 * application's manifest metadata. onCreate builds the listener list through FcmListenersCreator
 * and then calls each listener's onCreate. Each message and token first goes to the
 * ListenerService superclass, then to every listener in list order. A Throwable from one listener
 * is logged and the remaining listeners still run.
 */
package com.renririo.fcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

import java.util.ArrayList;
import java.util.List;

public class CompositeFcmService extends ListenerService {
    /**
     * Stays an empty list when the metadata cannot be read, so every event then reaches only the
     * superclass.
     */
    private List<FcmListener> listeners = new ArrayList<>();

    /**
     * Any failure, including a missing package, is logged and returns null.
     */
    private Bundle getMetadataBundle() {
        try {
            Context context = getApplicationContext();
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Throwable tr) {
            Log.d("CompositeFcmService", "Fail get metadata");
            return null;
        }
    }

    private void initListeners() {
        Bundle bundle = getMetadataBundle();
        if (bundle != null) {
            listeners = FcmListenersCreator.createListenersFromMetadata(bundle);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the loop below; listeners are only ever built here, once per service
        // creation.
        initListeners();
        Context context = getApplicationContext();
        for (FcmListener listener : listeners) {
            try {
                listener.onCreate(context);
            } catch (Throwable tr) {
                Log.d("CompositeFcmService",
                        "Exception in method onCreate for listener " + listener.getClass().getName(), tr);
            }
        }
        Log.d("CompositeFcmService",
                "Successfully called onCreate method for " + listeners.size() + " listeners");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The superclass gets the message before any listener, and listener failures cannot affect
        // it.
        super.onMessageReceived(message);
        for (FcmListener listener : listeners) {
            try {
                listener.onMessageReceived(this, message);
            } catch (Throwable tr) {
                Log.d("CompositeFcmService",
                        "Exception in method onMessageReceived for listener " + listener.getClass().getName(), tr);
            }
        }
        Log.d("CompositeFcmService",
                "Successfully called onMessageReceived method for " + listeners.size() + " listeners");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        for (FcmListener listener : listeners) {
            try {
                listener.onNewToken(this, token);
            } catch (Throwable tr) {
                Log.d("CompositeFcmService",
                        "Exception in method onNewToken for listener " + listener.getClass().getName(), tr);
            }
        }
        Log.d("CompositeFcmService",
                "Successfully called onNewToken method for " + listeners.size() + " listeners");
    }
}
