// Stand-in for Google Play services' common status codes (the values callers compare against).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 16;
}
