/*
 * Stand-in for the host comparison tool's merge counts over the differences of one comparison
 * (com.mathworks.comparisons.merge.DifferenceMergeMetrics).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.compare.DifferenceChangesPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.HierarchicalDiffUtil;

import java.util.Collection;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DifferenceMergeMetrics<A, B> implements MergeMetrics {
    private final MergeSet fMergeSet;
    private final Iterable fDifferences;
    private final ConflictPredicate fConflictPredicate;

    public DifferenceMergeMetrics(MergeSet<?, ?> mergeSet, Iterable<?> differences, ConflictPredicate<?> conflictPredicate,
                                  DifferenceChangesPredicate<?> changesPredicate, HierarchicalDiffUtil<?> hierarchyUtil,
                                  Collection<ComparisonSide> sides) {
        fMergeSet = mergeSet;
        fDifferences = differences;
        fConflictPredicate = conflictPredicate;
    }

    private boolean isOpenConflict(Object difference) {
        return fConflictPredicate.isConflicted(difference) && !fMergeSet.getConflictDetector().isResolved(difference)
                && !fMergeSet.getAutomaticMergeDetector().isResolved(difference);
    }

    private boolean isOpenUnmergeable(Object difference) {
        return !fMergeSet.getUnMergeableDetector().isResolved(difference);
    }

    @Override
    public int countUnResolvedConflicts() {
        int count = 0;
        for (Object difference : fDifferences) {
            if (isOpenConflict(difference) && !isOpenUnmergeable(difference)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int countUnResolvedUnmergeables() {
        int count = 0;
        for (Object difference : fDifferences) {
            if (isOpenUnmergeable(difference) && !isOpenConflict(difference)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int countUnResolvedUnMergeableConflicts() {
        int count = 0;
        for (Object difference : fDifferences) {
            if (isOpenUnmergeable(difference) && isOpenConflict(difference)) {
                count++;
            }
        }
        return count;
    }
}
