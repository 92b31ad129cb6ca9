/*
 * Stand-in for the host comparison tool's listener to the merge counts of a report
 * (com.mathworks.comparisons.merge.AttachableMetricsListener); no member of it is called here.
 */
package com.mathworks.comparisons.merge;

public interface AttachableMetricsListener {
}
