package com.renririo.deviceinfo;

/**
 * Unity proxy for GetAppSetIdInfo.
 */
public interface AppSetIdInfoCallback
{
    void OnSuccess(int scope, String id);
}
