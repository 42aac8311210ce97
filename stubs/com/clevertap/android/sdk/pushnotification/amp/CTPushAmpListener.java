// Stand-in for the CleverTap SDK's push-amp listener interface (push service).
package com.clevertap.android.sdk.pushnotification.amp;

import android.os.Bundle;

public interface CTPushAmpListener {
    void onPushAmpPayloadReceived(Bundle extras);
}
