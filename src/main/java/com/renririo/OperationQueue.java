/*
 * Lazily creates one shared instance whose Handler is bound to the main looper, so an operation
 * handed in from any thread runs on the main thread once its delay in milliseconds has passed.
 */
package com.renririo;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs operations later on the main thread.
 */
public class OperationQueue {

    private static OperationQueue instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two first calls racing on different threads still end up with a single
     * instance.
     */
    public static synchronized OperationQueue sharedInstance() {
        if (instance == null) {
            instance = new OperationQueue();
        }
        return instance;
    }

    public void addOperationAfterDelay(Runnable operation, int delayMs) {
        handler.postDelayed(operation, delayMs);
    }
}
