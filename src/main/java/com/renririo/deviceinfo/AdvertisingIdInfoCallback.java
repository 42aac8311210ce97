/*
 * Callback for an advertising id lookup: OnSuccess gets the Play services Info, and OnError gets a
 * message.
 */
package com.renririo.deviceinfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Unity proxy for GetAdvertisingIdInfo.
 */
public interface AdvertisingIdInfoCallback
{
    void OnSuccess(AdvertisingIdClient.Info info);

    void OnError(String error);
}
