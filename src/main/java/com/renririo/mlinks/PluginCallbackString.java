package com.renririo.mlinks;

/**
 * Unity proxy that receives a single string, e.g. the user agent.
 */
public interface PluginCallbackString {
    void Call(String value);
}
