// Stand-in for Google Play services (common): thrown when the Play services app is not on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (code " + errorCode + ")");
        this.errorCode = errorCode;
    }
}
