/*
 * Checks that the plugin's startTrace and startHttpMetric, with logging switched on, return
 * objects that are already started and that keep the given trace name, URL and HTTP method.
 */
package com.renririo.performancemonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasePerformanceMonitoringPluginTest {
    @Test
    public void startsTracesAndHttpMetrics() {
        FirebasePerformanceMonitoringPlugin plugin = new FirebasePerformanceMonitoringPlugin();
        plugin.setLoggingEnabled(true);
        Trace trace = plugin.startTrace("load_lobby");
        HttpMetric metric = plugin.startHttpMetric("https://example.com/api", "POST");
        assertTrue(trace.isStarted() && metric.isStarted());
        // The three values are joined into one string so a single assert checks them all and shows
        // all of them when it fails.
        assertEquals("load_lobby https://example.com/api POST", trace.getName() + " " + metric.getUrl() + " " + metric.getHttpMethod());
    }
}
