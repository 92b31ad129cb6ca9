/*
 * Stand-in for the host comparison tool's side helpers (com.mathworks.comparisons.difference.SideUtil).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.util.Side;

import java.util.EnumSet;
import java.util.Set;

public final class SideUtil {
    private SideUtil() {
    }

    /** The two-way side that side stands for; any other side is refused. */
    public static Side getTwoSrcChoice(ComparisonSide side) {
        if (side instanceof Side) {
            return (Side) side;
        }
        throw new IllegalArgumentException("Not a side of a two-way comparison: " + side);
    }

    /** The side of a two-way merge that side stands for; any other side is refused. */
    public static TwoWayMergeChoice getTwoMergeChoice(ComparisonSide side) {
        if (side instanceof TwoWayMergeChoice) {
            return (TwoWayMergeChoice) side;
        }
        if (side == Side.LEFT) {
            return TwoWayMergeChoice.LEFT;
        }
        if (side == Side.RIGHT) {
            return TwoWayMergeChoice.RIGHT;
        }
        throw new IllegalArgumentException("Not a side of a two-way merge: " + side);
    }

    /** Every side of the enum sideType. */
    public static <E extends Enum<E> & ComparisonSide> Set<E> allOf(Class<E> sideType) {
        return EnumSet.allOf(sideType);
    }
}
