/*
 * Stand-in for the host comparison tool's merge helpers (com.mathworks.comparisons.merge.MergeUtils).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.main.ComparisonServiceSet;

import java.util.function.Function;

public final class MergeUtils {
    private MergeUtils() {
    }

    /** The target's object for a merge target side, else the side's own object. */
    public static <T> T getObjectForSide(ComparisonSide side, Function<ComparisonSide, T> sourceObject, T targetObject) {
        if (side == ThreeWayMergeChoice.TARGET || side == TwoWayMergeChoice.TARGET) {
            return targetObject;
        }
        if (side instanceof ThreeWayMergeChoice) {
            return sourceObject.apply(SideUtil.getChoice((ThreeWayMergeChoice) side));
        }
        return sourceObject.apply(side);
    }

    /**
     * The merge comparison as the filter definition shows it. The merge view's filters act on the rows
     * the report draws (its filter state), so the comparison is handed on whole.
     */
    public static <S, D extends Difference<S>> MergeDiffComparison<S, D> filter(MergeDiffComparison<S, D> comparison,
            FilterDefinition filterDefinition, ComparisonServiceSet serviceSet) {
        return comparison;
    }
}
