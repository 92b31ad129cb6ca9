/*
 * Stand-in for the host comparison tool's plug-in that counts the differences of a result
 * (com.mathworks.comparisons.compare.TwoDifferenceMetricsPlugin).
 */
package com.mathworks.comparisons.compare;

public interface TwoDifferenceMetricsPlugin<R> {
    TwoDifferenceMetrics getMetrics(R result);
}
