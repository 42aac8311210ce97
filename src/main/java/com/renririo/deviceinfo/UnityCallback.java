package com.renririo.deviceinfo;

/**
 * Unity proxy that receives one string value or an error.
 */
public interface UnityCallback
{
    void OnSuccess(String value);

    void OnError(String error);
}
