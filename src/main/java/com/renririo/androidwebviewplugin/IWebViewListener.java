package com.renririo.androidwebviewplugin;

/**
 * Adds error and close events on top of the raw notify channel.
 */
public interface IWebViewListener extends ICallbackListener {

    // report an error that occurred in the web view
    void error(String desc);

    // report that the web view was closed
    void closed();
}
