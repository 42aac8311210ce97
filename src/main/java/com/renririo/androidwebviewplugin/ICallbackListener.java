/*
 * Single-method callback that receives web view events as text, usually JSON.
 */
package com.renririo.androidwebviewplugin;

public interface ICallbackListener {
    void notify(String jsonData);
}
