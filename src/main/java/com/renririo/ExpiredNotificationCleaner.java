/*
 * Removes a shown push notification once its per-message expiry has passed.
 * checkOutdatedNotifications reads the timeout from the message payload and, if it is positive,
 * sets a wall-clock alarm that broadcasts back to this receiver. The push id and the payload
 * travel with that alarm in one bundle extra. onReceive cancels the notification, lowers the badge
 * by one and, one second later on the shared operation queue, passes the payload to
 * ThreadIdHandler.MessageDeleted.
 */
package com.renririo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.core.app.NotificationManagerCompat;

public class ExpiredNotificationCleaner extends BroadcastReceiver {

    private static final String NOTIFICATION_TIMEOUT_KEY = "timeout";
    private static final String DATA_BUNDLE = "ExpiredNotificationCleaner_DataBundle";
    private static final String MESSAGE_TO_REMOVE_ID = "messageToRemoveId";
    private static final String MESSAGE_PAYLOAD = "messagePayload";

    /**
     * pushId is both the notification id to cancel and the PendingIntent request code, so alarms
     * for different pushes stay separate.
     */
    public static void checkOutdatedNotifications(Context context, int pushId, Bundle message) {
        final int delay = parseExpirationDelay(message);

        // Zero, negative or unparseable timeouts schedule nothing.
        if (delay > 0) {
            ExpiredNotificationCleaner.scheduleNotificationToRemove(context, pushId, delay, message);
        }
    }

    private static int parseExpirationDelay(Bundle message) {
        Object value = message.get(NOTIFICATION_TIMEOUT_KEY);
        if (value != null) {
            // the timeout passed in minutes
            if (value instanceof Number) {  // check value is a number, for eg: {timeout:100, ..}
                return ((Number)value).intValue();
            } else if (value instanceof String) {   // check value is a string and also convert into number, for eg: {timeout: '100'}
                try {
                    return Integer.parseInt((String)value);
                } catch (NumberFormatException nfe) {
                    try {
                        // Decimal strings are truncated, e.g. "2.5" becomes 2 minutes and "0.9"
                        // becomes 0, meaning no expiry.
                        return (int)Float.parseFloat((String)value);
                    } catch (NumberFormatException nfe2) {
                        // not a number: no expiration
                    }
                }
            }
        }
        return 0;
    }

    private static void scheduleNotificationToRemove(Context context, int pushId, int delay, Bundle message) {

        Intent intent = new Intent(context, ExpiredNotificationCleaner.class);

        Bundle dataBundle = new Bundle();
        dataBundle.putInt(MESSAGE_TO_REMOVE_ID, pushId);
        dataBundle.putBundle(MESSAGE_PAYLOAD, message);

        intent.putExtra(DATA_BUNDLE, dataBundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_IMMUTABLE);
        // A timeout of 100 minutes fires 6,000,000 ms from now; RTC_WAKEUP wakes the device,
        // though the system may deliver a set alarm later than this time.
        final long time = System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * delay;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle dataBundle = intent.getBundleExtra(DATA_BUNDLE);

        if (dataBundle == null)
            return;

        // A missing id reads as 0 and ends processing, and a push id of 0 is treated the same way.
        int messageToRemoveId = dataBundle.getInt(MESSAGE_TO_REMOVE_ID, 0);

        // Past this check the notification is cancelled and incBadge(-1) lowers the stored count,
        // a step incBadge drops while the app is in the foreground.
        if (messageToRemoveId == 0) {
            return;
        }

        // remove push from notification panel
        NotificationManagerCompat.from(context).cancel(messageToRemoveId);

        //update badge
        Badger.incBadge(context, -1);

        Bundle message = dataBundle.getBundle(MESSAGE_PAYLOAD);

        // The payload is handed over one second later; getBundle gives null if the alarm bundle
        // held none.
        OperationQueue.sharedInstance().addOperationAfterDelay(
                new Runnable() {
                    public void run() {
                        ThreadIdHandler.MessageDeleted(context, message);
                    }
                },
                1000 // 1 sec
        );
    }
}
