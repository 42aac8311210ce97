// Stand-in for a Firebase Performance Monitoring HTTP metric: keeps its URL and method and records
// when it was started.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private long startMillis = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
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
