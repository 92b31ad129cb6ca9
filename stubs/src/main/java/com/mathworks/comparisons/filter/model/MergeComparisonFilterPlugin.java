/*
 * Stand-in for the host comparison tool's plug-in that filters a kind of merge
 * (com.mathworks.comparisons.filter.model.MergeComparisonFilterPlugin).
 */
package com.mathworks.comparisons.filter.model;

public interface MergeComparisonFilterPlugin<C, F> extends ComparisonFilterPlugin<C, F> {
}
