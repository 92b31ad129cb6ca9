/*
 * Stand-in for the host comparison tool's two-way comparison in which nothing merges
 * (com.mathworks.comparisons.merge.TwoUnMergeableDiffComparison): its merge plug-in.
 */
package com.mathworks.comparisons.merge;

public final class TwoUnMergeableDiffComparison {
    private TwoUnMergeableDiffComparison() {
    }

    /** The merge plug-in of a kind whose differences never merge. */
    public static <S, D> MergePlugin<S, D> createPlugin() {
        return new MergePlugin<S, D>() {
        };
    }
}
