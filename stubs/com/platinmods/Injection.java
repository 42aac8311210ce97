// Stand-in for the com.platinmods injection library (native mod loader): does nothing.
package com.platinmods;

import android.content.Context;

public class Injection {
    private Injection() {
    }

    public static void Start(Context context) {
    }
}
