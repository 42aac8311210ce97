// Stand-in for the CleverTap SDK's FCM message handler (push service). createNotification takes a
// message as CleverTap's own only when its data carries "wzrk_pn"; it then posts a plain
// notification (title "nt" or the app label, text "nm", channel "wzrk_cid" or "clevertap_default",
// id "wzrk_pid" or derived from the data, tap goes to CTPushNotificationReceiver) and records the
// data in `rendered`. onNewToken records the token in `tokens`.
package com.clevertap.android.sdk.pushnotification.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.pushnotification.CTPushNotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTFcmMessageHandler {
    public static final List<Bundle> rendered = new CopyOnWriteArrayList<>();
    public static final List<String> tokens = new CopyOnWriteArrayList<>();

    public boolean createNotification(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data == null || !data.containsKey("wzrk_pn")) {
            return false;
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        String title = data.get("nt");
        if (title == null || title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String channelId = data.get("wzrk_cid");
        if (channelId == null || channelId.isEmpty()) {
            channelId = "clevertap_default";
        }
        int id;
        try {
            id = Integer.parseInt(data.get("wzrk_pid"));
        } catch (NumberFormatException e) {
            id = data.hashCode() & Integer.MAX_VALUE;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        Intent click = new Intent(context, CTPushNotificationReceiver.class).putExtras(extras);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(data.get("nm"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
        rendered.add(extras);
        return true;
    }

    public void onNewToken(Context context, String token) {
        tokens.add(String.valueOf(token));
    }
}
