package com.renririo.performancemonitoring;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformanceMonitoringPlugin{

  private final String TAG = "FirebasePerformanceMonitoringPlugin";

  private FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
  private boolean isLoggingEnable;

  private void logMessage(String message){
    if(!this.isLoggingEnable){
      return;
    }

    Log.i(TAG, message);
  }

  public void setLoggingEnabled(boolean enabled){
    this.isLoggingEnable = enabled;
  }

  public HttpMetric startHttpMetric(String url, String httpMethod) {

    logMessage(String.format("Start network trace for url:%s and httpMethod:%s", url, httpMethod));

    HttpMetric metric = firebasePerformance.newHttpMetric(url, httpMethod);
    metric.start();

    return metric;
  }

  public Trace startTrace(String id){
    logMessage(String.format("Start trace with id:%s", id));

    Trace trace = firebasePerformance.newTrace(id);
    trace.start();

    return trace;
  }
}
