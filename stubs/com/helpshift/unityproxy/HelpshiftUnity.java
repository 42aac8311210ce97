// Stand-in for the Helpshift Unity proxy (support-desk service): records each push payload it is
// handed in `pushes`.
package com.helpshift.unityproxy;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpshiftUnity {
    public static final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();

    public static void handlePush(Context context, Map<String, String> data) {
        pushes.add(new HashMap<>(data));
    }
}
