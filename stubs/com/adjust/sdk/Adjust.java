// Stand-in for the Adjust SDK entry point (attribution service): processDeeplink records each
// non-null deep link Uri in `deeplinks`; a link without a Uri is ignored.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<Uri> deeplinks = new CopyOnWriteArrayList<>();

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        if (deeplink != null && deeplink.url != null) {
            deeplinks.add(deeplink.url);
        }
    }
}
