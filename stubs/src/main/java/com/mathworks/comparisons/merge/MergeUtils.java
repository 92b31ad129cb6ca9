/*
 * Stand-in for the host comparison tool's merge helpers (com.mathworks.comparisons.merge.MergeUtils).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;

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
}
