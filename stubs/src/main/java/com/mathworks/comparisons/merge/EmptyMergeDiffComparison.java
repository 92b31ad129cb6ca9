/*
 * Stand-in for the host comparison tool's merge comparison that holds no difference yet
 * (com.mathworks.comparisons.merge.EmptyMergeDiffComparison).
 */
package com.mathworks.comparisons.merge;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.compare.EmptyDiffResult;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.register.ComparisonType;

public class EmptyMergeDiffComparison<S> implements MergeDiffComparison {
    private final ComparisonType fType;

    public EmptyMergeDiffComparison(ComparisonType type) {
        fType = type;
    }

    @Override
    public ListenableFuture<MergeDiffResult> getResult() {
        return Futures.immediateFuture(new EmptyMergeResult<S>());
    }

    @Override
    public ComparisonType getType() {
        return fType;
    }

    @Override
    public void completeMerge(boolean approved) {
    }

    @Override
    public void dispose() {
    }

    private static final class EmptyMergeResult<S> extends EmptyDiffResult implements MergeDiffResult {
        @Override
        public MergeSet getMergeSet() {
            return null;
        }

        @Override
        public MergeMetrics getMergeMetrics() {
            return new MergeMetrics() {
                public int countUnResolvedConflicts() {
                    return 0;
                }

                public int countUnResolvedUnmergeables() {
                    return 0;
                }

                public int countUnResolvedUnMergeableConflicts() {
                    return 0;
                }
            };
        }
    }
}
