// Stand-in for the legacy GCM client library's base intent service: hands the REGISTRATION and
// RECEIVE intents it gets (see GCMRegistrar) to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected String[] getSenderIds(Context context) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalStateException("sender id not set on constructor");
        }
        return senderIds;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            String regId = intent.getStringExtra("registration_id");
            if (error != null) {
                // Errors go straight to onError, without the GCM library's retry on
                // SERVICE_NOT_AVAILABLE.
                onError(context, error);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (regId != null) {
                onRegistered(context, regId);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            // Every RECEIVE intent reaches onMessage; the GCM library sends deleted-messages
            // notices to onDeletedMessages.
            onMessage(context, intent);
        }
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
