/*
 * Handles GCM service callbacks. onMessage passes ordinary message pushes to sendNotification.
 * sendNotification either forwards a payload to Unity while the app is active or posts one
 * notification that opens NovaPlatformActivity with the push data. getSenderIds falls back to
 * manifest meta-data when the base class has no sender id. onRegistered forwards the id to Unity;
 * errors and unregistration are only logged.
 */
package com.renririo.android.fortuneslots.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renririo.platformutils.NovaPlatformActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoGCMIntentService extends GCMBaseIntentService{
    private static final String TAG = "MGCM";
    /**
     * Combined with FLAG_UPDATE_CURRENT, a later push replaces the extras of the pending intent
     * made with this request code.
     */
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * A fixed id makes each new notification replace the previous one instead of stacking.
     */
    private static final int ID_NOTIFICATION = 1;
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private void sendNotification(Context context, Bundle gcmBundle) {
        Intent messageIntent = new Intent(RenririoGCMIntentService.this, NovaPlatformActivity.class);
        // The whole push bundle travels under push, so the opened activity can read every field.
        messageIntent.putExtra("push", gcmBundle);

        String origin = gcmBundle.getString("origin");


        // Pushes flagged for uninstall tracking are dropped without a notification.
        if (gcmBundle.getString("af-uinstall-tracking")!=null && gcmBundle.getString("af-uinstall-tracking").equals("true")) {
            Log.e(TAG,"appsflyer push");
            return;
        }
        if(origin!=null && origin.equals("helpshift")) {
            // For this origin the body is overwritten, so the fixed text is shown unless a message
            // payload supplies its own text.
            gcmBundle.putString("body", "New message from Support");
        }  

        PendingIntent pIntent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String alertMessage = gcmBundle.getString("message");
        String defaultTitle = gcmBundle.getString("title");
        String defaultMessage = gcmBundle.getString("body");

        String finalMessage = "";

        // message holds a JSON string whose own message key gives the text; for example,
        // {"message":"Bonus ready"} shows "Bonus ready". The raw string is attached before
        // parsing, so the activity receives it even when parsing fails and the text falls back to
        // body.
        if(alertMessage != null && !alertMessage.equals("")){
            try {
                messageIntent.putExtra(RenririoGCM.CRM_MESSAGE_KEY, alertMessage);
                JSONObject jsonPayload = new JSONObject(alertMessage);
                finalMessage = jsonPayload.getString("message");

                // While the app is active, the payload goes to Unity and no notification is
                // posted.
                if (RenririoGCM.APP_ACTIVE) {
                    RenririoGCM.sendMessage("AndroidOnMessage", alertMessage);
                    Log.v(TAG, "Message while app in focus, just send to Unity");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // SINGLE_TOP delivers the intent to a running top instance of the activity instead of
        // starting another one.
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require a PendingIntent to state its mutability.
        pIntent = PendingIntent.getActivity(this, REQUEST_CODE_UNITY_ACTIVITY, messageIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The shown text comes from the parsed message first, then from body; if both are empty,
        // nothing is posted.
        if(finalMessage == null || finalMessage.equals(""))
            finalMessage = defaultMessage == null || defaultMessage.equals("") ? "" : defaultMessage;

        //- if there is no message to show, don't do anything
        if(finalMessage == null || finalMessage.equals(""))
            return;

        // Android 8 and later drop a notification that has no channel; FCM pushes use this one too.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("General").build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        // The title defaults to the app label, and a non-empty title field replaces it further
        // down.
        builder.setContentTitle(getApplicationName(context)).setStyle(new NotificationCompat.BigTextStyle().bigText(finalMessage)).setOngoing(false).setContentText(finalMessage).setContentIntent(pIntent);
        Resources resources = getResources();

        String packageName = getPackageName();
        // Icons are looked up by resource name at runtime, and getIdentifier returns 0 when a name
        // is not found.
        int largeIconID = resources.getIdentifier("app_icon", "drawable", packageName);
        int smallIconID = context.getResources().getIdentifier("notif_icon", "drawable", packageName);

        Bitmap largeIcon = BitmapFactory.decodeResource(resources, largeIconID);

        builder.setSmallIcon(smallIconID);
        builder.setLargeIcon(largeIcon);


        if(defaultTitle != null && !defaultTitle.equals("")){
            builder.setContentTitle(defaultTitle);
        }

        Notification notification = builder.build();
        // Sound and vibration defaults are added to the built notification before it is posted.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(ID_NOTIFICATION, notification);
    }

    @Override
    protected String[] getSenderIds(Context context) {
        try {
                return super.getSenderIds(context);
        } catch (IllegalStateException e) {
            // The base class throws when no sender id was given, so the id is read from the
            // manifest meta-data key instead.
            Log.e(TAG, "Base getSenderIds returned an exception, will try to use meta-data 'RenririoGCMSenderId' from manifest");
            String senderIdTmp = "";
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                senderIdTmp = metaData.getString("RenririoGCMSenderId");

                if (senderIdTmp != null && !senderIdTmp.equals("")) {
                    // The value must start with "id", which is stripped; for example, "id123456"
                    // gives "123456". Any other non-empty value is discarded.
                    if (senderIdTmp.startsWith("id")) {
                        senderIdTmp = senderIdTmp.substring(2);
                    } else {
                        senderIdTmp = "";
                    }
                }
            } catch (PackageManager.NameNotFoundException exception) {
                Log.e("MGCM", "Failed to load meta-data, NameNotFound: " + exception.getMessage());
            } catch (NullPointerException exception) {
                // Missing meta-data leaves metaData null, and the NullPointerException that
                // results is logged here.
                Log.e("MGCM", "Failed to load meta-data, NullPointer: " + exception.getMessage());
            }
            // With no usable id, the IllegalStateException is raised again with a clearer message.
            if (senderIdTmp == null || senderIdTmp.equals("")) {
                throw new IllegalStateException("RenririoGCMIntentService: there is no sender id in neither constructor nor manifest (meta-data key 'RenririoGCMSenderId')");
            } else {
                return new String[] { senderIdTmp };
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.v(TAG, "JAVA OnError: "+errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only pushes with extras are considered; send-error and deleted types are logged and
        // produce no notification.
        if(!extras.isEmpty()) {
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                Log.i("MGCM", "Received: GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType )");
            else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                Log.i("MGCM", "Received: GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType )");
            else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("MGCM", "Received: " + extras.toString());
                sendNotification(context, extras);
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.v(TAG, "JAVA OnRegistered");
        // The id reaches Unity only while APP_ACTIVE is true. Otherwise it can be read later
        // through RenririoGCM.getRegistrationId.
        RenririoGCM.sendMessage("AndroidOnRegistered", regId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.v(TAG, "JAVA OnUnregistered");
    }
}
