package com.renririo.mlinks;

/**
 * Unity proxy for new data: source 1 is a link or referrer, 2 is push data.
 */
public interface PluginCallbackIntString {
    void Call(int source, String data);
}
