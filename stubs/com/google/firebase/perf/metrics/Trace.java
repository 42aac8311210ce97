// Stand-in for a Firebase Performance Monitoring trace: records when it was started.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private final String name;
    private long startMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A second start is ignored. */
    public void start() {
        if (startMillis < 0) {
            startMillis = SystemClock.elapsedRealtime();
        }
    }

    public boolean isStarted() {
        return startMillis >= 0;
    }
}
