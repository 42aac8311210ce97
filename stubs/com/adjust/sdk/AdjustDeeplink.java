// Stand-in for the Adjust SDK's deep link holder (attribution service).
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    public final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }
}
