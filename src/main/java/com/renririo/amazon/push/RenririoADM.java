/*
 * Lazily creates one shared wrapper around Amazon Device Messaging whose constructor checks that
 * the ADM library is present and supported on the device, recording the result in ADMAvailable.
 * Registration id lookup and unregister return early while ADM is unavailable. sendMessage
 * forwards strings to a Unity object named through setReceiverName, but only while
 * RenririoGCM.APP_ACTIVE is set, and otherwise drops them.
 */
package com.renririo.amazon.push;

import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.unity3d.player.UnityPlayer;

public class RenririoADM  {
    public static final String TAG = "MADM";
    private String receiverName = "";

    private ADM adm;
    private boolean ADMAvailable;

    public static void sendMessage(String methodName, String message) {
        if (RenririoGCM.APP_ACTIVE) {
            try {
                // Calling getInstance here builds the wrapper on first use; receiverName stays
                // empty until setReceiverName is called.
                UnityPlayer.UnitySendMessage(RenririoADM.getInstance().receiverName, methodName, message);
            } catch (Exception ex) {
                Log.v(TAG, "Exception sending message", ex);
            }
        } else {
            Log.v(TAG, "App not active - ignoring message in Unity");
        }
    }

    private static RenririoADM _instance;

    public static RenririoADM getInstance() {
        if (_instance == null) {
            _instance = new RenririoADM();
        }

        return _instance;
    }

    public void setReceiverName(String name) {
        receiverName = name;
    }

    public RenririoADM() {
        Log.v(TAG, "ADM constructor");
        // Last step reached, reported in the log on failure
        int progress = 1;

        ADMAvailable = false;

        try {
            // Throws ClassNotFoundException when the ADM library is absent, which is caught below
            // with ADMAvailable still false.
            Class.forName("com.amazon.device.messaging.ADM");
            progress = 2;

            ADMAvailable = true;
            progress = 3;

            adm = new ADM(UnityPlayer.currentActivity);
            progress = 4;

            // The library can be present on a device without ADM service, so availability is
            // turned off again here.
            if (!adm.isSupported()) {
                progress = 5;

                ADMAvailable = false;
                Log.v(TAG, "ADM not supported");
            }

        }
        catch(Exception e) {
            Log.w(TAG, "ADM not avaible " + e.getMessage() + ", line: " + progress);
        }

    }

    public String getRegistrationId() {
        if(!ADMAvailable) {
            return null;
        }

        return adm.getRegistrationId();
    }

    public boolean isRegistered() {
        if(!ADMAvailable) {
            return false;
        }

        // Registered means ADM already holds a non-null registration id.
        return adm.getRegistrationId() != null;
    }

    /**
     * startRegister is asynchronous; the new id arrives later through the message handler's
     * onRegistered, and exceptions are only logged.
     */
    public void register() {
        try {
            Log.v(TAG, "register ADM");
            if (!isRegistered()) {
                adm.startRegister();
            }
        } catch (Exception e) {
            Log.v(TAG, "error: " + e.toString());
        }
    }

    public void unregister() {
        if(!ADMAvailable) {
            return;
        }

        adm.startUnregister();
    }

}
