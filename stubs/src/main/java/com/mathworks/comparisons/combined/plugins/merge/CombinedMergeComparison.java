/*
 * Stand-in for the host comparison tool's merge made of several merges of one difference
 * (com.mathworks.comparisons.combined.plugins.merge.CombinedMergeComparison): its result is the
 * list of their results, and it ends and disposes of them all.
 */
package com.mathworks.comparisons.combined.plugins.merge;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.merge.MergeComparison;
import com.mathworks.comparisons.register.ComparisonType;

import java.util.ArrayList;
import java.util.List;

public class CombinedMergeComparison implements MergeComparison<List<Object>> {
    private final List<MergeComparison<?>> fComparisons;

    public CombinedMergeComparison(List<? extends MergeComparison<?>> comparisons) {
        fComparisons = new ArrayList<>(comparisons);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ListenableFuture<List<Object>> getResult() {
        List<ListenableFuture<?>> results = new ArrayList<>();
        for (MergeComparison<?> comparison : fComparisons) {
            results.add(comparison.getResult());
        }
        return (ListenableFuture<List<Object>>) (ListenableFuture<?>) Futures.allAsList(results);
    }

    @Override
    public ComparisonType getType() {
        return fComparisons.get(0).getType();
    }

    @Override
    public void completeMerge(boolean approved) {
        for (MergeComparison<?> comparison : fComparisons) {
            comparison.completeMerge(approved);
        }
    }

    @Override
    public void dispose() {
        for (MergeComparison<?> comparison : fComparisons) {
            comparison.dispose();
        }
    }
}
