/*
 * Callback that receives move metrics and altitude sensor metrics, each as a map of metric lists
 * keyed by integer.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.model.metric.Metric;

import java.util.List;
import java.util.Map;

public interface OnMetricsReadyCallback {
	public void OnMetricsReady(Map<Integer, List<Metric>> moveMetrics, Map<Integer, List<Metric>> altitudeSensorMetrics);
}
