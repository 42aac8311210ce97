// Stand-in for a Firebase Performance Monitoring trace: records when it was started and stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private final String name;
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A second start is ignored, as is a stop before start or after stop. */
    public void start() {
        if (startMillis < 0) {
            startMillis = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startMillis >= 0 && stopMillis < 0) {
            stopMillis = SystemClock.elapsedRealtime();
        }
    }

    public boolean isStarted() {
        return startMillis >= 0;
    }

    public boolean isStopped() {
        return stopMillis >= 0;
    }
}
