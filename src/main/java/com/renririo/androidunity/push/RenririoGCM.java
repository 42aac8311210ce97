package com.renririo.androidunity.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

/**
 * Класс управления нотификациями, пришедшими через GCM.
 */

public class RenririoGCM {
    /**
     * Empty until setReceiverName runs; sendMessage uses whatever value is current.
     */
    private static String receiverName = "";

    public static final String TAG = "MGCM";
    private static String _launchNotification;
    /**
     * Set outside this class. While false, sendMessage drops every message, and
     * RenririoGCMIntentService shows a notification instead.
     */
    public static boolean APP_ACTIVE = false;
    public static final String CRM_MESSAGE_KEY = "rawCRMMessage";

    /**
     * Возвращает сообщение, с которым было запущено приложение, и сбрасывает его.
     */
    public static String getLaunchNotification() {
        String result = _launchNotification;
        _launchNotification = null;
        return result;
    }

    public static String getRegistrationId() {
        Activity activity = UnityPlayer.currentActivity;
        // checkDevice and checkManifest run before every registrar call and throw when the device
        // or manifest isn't set up for GCM. Only register catches the failure.
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        return GCMRegistrar.getRegistrationId(activity);
    }

    /**
     * Проверка статуса регистрации
     *
     * @return true - зарегистрирован, false - не
     */
    public static boolean isRegistered() {
        Activity activity = UnityPlayer.currentActivity;
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        return GCMRegistrar.isRegistered(activity);
    }

    /**
     * Инициализация GCM
     *
     * @param projectNumber - ID от гугла, несколько через запятую
     */
    public static void register(String projectNumber) {
        try {
            Log.v(TAG, "register GCM");
            Activity activity = UnityPlayer.currentActivity;
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            // Example: "123,456" registers with two sender ids.
            String[] params = projectNumber.split(",");
            GCMRegistrar.register(activity, params);
        } catch (Exception e) {
            // Failures are only logged; Unity gets no message.
            Log.v(TAG, "error: " + e.toString());
        }
    }

    public static void unregister() {
        Activity activity = UnityPlayer.currentActivity;

        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
        GCMRegistrar.unregister(activity);
    }

    /**
     * Отправка данных в Unity, если приложение активно
     *
     * @param method - метод в юнити
     * @param data - данные
     */
    public static void sendMessage(String method, String data) {
        if (!RenririoGCM.APP_ACTIVE) {
            Log.v(TAG, "App not active - ignoring message in Unity");
            return;
        }
        try {
            // The method names in use are "AndroidOnMessage" and "AndroidOnRegistered".
            UnityPlayer.UnitySendMessage(receiverName, method, data);
        }
        catch (Exception ex) {
            Log.v(TAG, "Exception sending message", ex);
        }
    }

    /**
     * Задает имя объекта-ресивера в Unity
     * @param name
     */
    public static void setReceiverName(String name) {
        receiverName = name;
    }

    /**
     * Проверяет пришедший интент на наличие сообщения нотификации
     *
     * @param messageIntent
     * @param c
     */
    public static void readLaunchNotification(Intent messageIntent, Context c) {
        Log.v(TAG, "messageIntent: " + messageIntent);
        if (messageIntent != null) {
            Bundle extras = messageIntent.getExtras();
            Log.v(TAG, "Parsing extras bundle!" + extras);

            if (extras != null) {
                // This key matches the extra RenririoGCMIntentService puts on the launch intent.
                String message = extras.getString(CRM_MESSAGE_KEY);
                if ((message != null) && !message.isEmpty()) {
                    _launchNotification = message;

                    // Clean all notifications
                    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        // Once a launch message is found, every notification of the app is
                        // cleared, local ones included.
                        nm.cancelAll();
                    }
                    else {
                        Log.v(TAG, "Raw message not found");
                    }
                }
            }
            else {
                Log.v(TAG, "Extras is NULL");
            }
        }
    }
}
