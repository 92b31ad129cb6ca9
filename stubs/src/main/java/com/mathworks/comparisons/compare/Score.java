/*
 * Stand-in for the host comparison tool's score of a result (com.mathworks.comparisons.compare.Score):
 * whether the sources differ.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;

import java.util.Map;

public final class Score {
    private static final Score SAME = new Score(false);
    private static final Score DIFFERENT = new Score(true);

    private final boolean fHasDifferences;

    private Score(boolean hasDifferences) {
        fHasDifferences = hasDifferences;
    }

    public boolean hasDifferences() {
        return fHasDifferences;
    }

    /** Different when any difference stands in the graph, or any sub-comparison found differences. */
    public static Score hasTwoWayDifferences(HierarchicalSideGraphModel<?> graphModel, DifferenceSet<?, ?> differences,
                                             Map<?, ? extends Comparison<?>> subComparisons) {
        boolean different = graphModel != null && graphModel.getRoots().iterator().hasNext();
        return different || subComparisonsDiffer(subComparisons) ? DIFFERENT : SAME;
    }

    /** Different when any difference changes anything, or any sub-comparison found differences. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Score hasDifferences(DifferenceSet<?, ?> differences, Map<?, ? extends Comparison<?>> subComparisons,
                                       DifferenceChangesPredicate changes) {
        for (Object difference : differences) {
            if (changes.hasChanges((com.mathworks.comparisons.difference.Difference) difference)) {
                return DIFFERENT;
            }
        }
        return subComparisonsDiffer(subComparisons) ? DIFFERENT : SAME;
    }

    /** Different when any three-way difference stands in the graph, or any sub-comparison found differences. */
    public static Score hasThreeWayDifferences(HierarchicalSideGraphModel<?> graphModel, DifferenceSet<?, ?> differences,
                                               Map<?, ? extends Comparison<?>> subComparisons) {
        return hasTwoWayDifferences(graphModel, differences, subComparisons);
    }

    private static boolean subComparisonsDiffer(Map<?, ? extends Comparison<?>> subComparisons) {
        for (Comparison<?> comparison : subComparisons.values()) {
            try {
                Object result = comparison.getResult().get();
                if (result instanceof ScoredResult && ((ScoredResult) result).getScore().hasDifferences()) {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return fHasDifferences ? "different" : "identical";
    }
}
