// Stand-in for the Adjust OAID plugin switch (attribution service): readOaid turns OAID reading on.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    static volatile boolean readEnabled;

    public static void readOaid(Context context) {
        readEnabled = true;
    }
}
