package com.renririo.notificationtracking;

public final class R {

    private R() {
        // to avoid instances creation
    }

}
