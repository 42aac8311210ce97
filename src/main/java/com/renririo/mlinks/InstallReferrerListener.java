package com.renririo.mlinks;

/**
 * Receives the install referrer once the lookup ends; null when it could not be read.
 */
public interface InstallReferrerListener {
    void onHandleReferrer(String referrer);
}
