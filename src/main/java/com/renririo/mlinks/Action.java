/*
 * One-argument callback used to hand back an asynchronous result.
 */
package com.renririo.mlinks;

public interface Action<T> {
    void run(T param);
}
