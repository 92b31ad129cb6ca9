/*
 * Stand-in for the host comparison tool's counts of what a merge leaves to do
 * (com.mathworks.comparisons.merge.MergeMetrics).
 */
package com.mathworks.comparisons.merge;

public interface MergeMetrics {
    int countUnResolvedConflicts();

    int countUnResolvedUnmergeables();

    int countUnResolvedUnMergeableConflicts();
}
