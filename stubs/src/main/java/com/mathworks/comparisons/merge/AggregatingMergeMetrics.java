/*
 * Stand-in for the host comparison tool's merge counts of a comparison and its finished
 * sub-comparisons (com.mathworks.comparisons.merge.AggregatingMergeMetrics).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.MergeDiffResult;

import java.util.Map;
import java.util.function.ToIntFunction;

public class AggregatingMergeMetrics<A, B> implements MergeMetrics {
    private final Map<?, ? extends MergeComparison<?>> fSubComparisons;
    private final MergeMetrics fOwn;

    public AggregatingMergeMetrics(Map<?, ? extends MergeComparison<?>> subComparisons, MergeMetrics own) {
        fSubComparisons = subComparisons;
        fOwn = own;
    }

    private int sum(ToIntFunction<MergeMetrics> count) {
        int total = count.applyAsInt(fOwn);
        for (MergeComparison<?> comparison : fSubComparisons.values()) {
            if (!comparison.getResult().isDone()) {
                continue;
            }
            try {
                Object result = comparison.getResult().get();
                if (result instanceof MergeDiffResult) {
                    total += count.applyAsInt(((MergeDiffResult<?, ?>) result).getMergeMetrics());
                }
            } catch (Exception e) {
                // A failed sub-comparison has nothing to merge.
            }
        }
        return total;
    }

    @Override
    public int countUnResolvedConflicts() {
        return sum(MergeMetrics::countUnResolvedConflicts);
    }

    @Override
    public int countUnResolvedUnmergeables() {
        return sum(MergeMetrics::countUnResolvedUnmergeables);
    }

    @Override
    public int countUnResolvedUnMergeableConflicts() {
        return sum(MergeMetrics::countUnResolvedUnMergeableConflicts);
    }
}
