/*
 * Builds FcmListener instances from class names stored in application metadata. Names come from
 * keys formed by appending 0, 1, 2 and so on to LISTENER_KEY, and each name is instantiated by
 * reflection in that order.
 */
package com.renririo.fcm;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FcmListenersCreator {
    static final String LISTENER_KEY = "com.renririo.novaplatform.FcmListener";

    /**
     * Each class needs a public no-argument constructor. A missing class, a failed constructor or
     * a class that is not an FcmListener is logged and skipped, and the remaining order is kept.
     */
    private static List<FcmListener> createListeners(List<String> clazzList) {
        List<FcmListener> listeners = new ArrayList<>();
        for (String clazz : clazzList) {
            try {
                FcmListener listener = (FcmListener) Class.forName(clazz).newInstance();
                listeners.add(listener);
            } catch (Exception e) {
                Log.d("CompositeFcmService", "Fail create listener for class: " + clazz);
            }
        }
        return listeners;
    }

    public static List<FcmListener> createListenersFromMetadata(Bundle bundle) {
        return createListeners(parseClassesFromMetadata(bundle));
    }

    // Reads consecutively numbered keys (LISTENER_KEY0, LISTENER_KEY1, ...) until one is missing
    private static List<String> parseClassesFromMetadata(Bundle bundle) {
        List<String> clazzList = new ArrayList<>();
        String key;
        // A gap ends the scan: with keys ending 0, 1 and 3, only the first two are read. A
        // non-string value makes getString return null, and that entry then fails creation and is
        // skipped.
        for (int i = 0; ; i++) {
            key = LISTENER_KEY + i;
            if (bundle.containsKey(key)) {
                clazzList.add(bundle.getString(key));
            } else {
                break;
            }
        }
        return clazzList;
    }
}
