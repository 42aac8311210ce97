// Stand-in for Google Play services (common): thrown when the Play services app is present but the
// user must repair it (e.g. it is disabled).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (code " + connectionStatusCode + ")");
    }
}
