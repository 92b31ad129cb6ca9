/*
 * Stand-in for the host comparison tool's side helpers (com.mathworks.comparisons.difference.SideUtil).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class SideUtil {
    /** The sides of a two-way comparison. */
    public static final Collection<ComparisonSide> TWO_CHOICE_SIDES =
            Collections.unmodifiableList(Arrays.<ComparisonSide>asList(Side.values()));
    /** The sources of a three-way comparison. */
    public static final Collection<ComparisonSide> THREE_CHOICE_SIDES =
            Collections.unmodifiableList(Arrays.<ComparisonSide>asList(ThreeWaySourceChoice.values()));

    private SideUtil() {
    }

    /** The three-way source that side stands for; any other side is refused. */
    public static ThreeWaySourceChoice getSrcChoice(ComparisonSide side) {
        if (side instanceof ThreeWaySourceChoice) {
            return (ThreeWaySourceChoice) side;
        }
        if (side instanceof ThreeWayMergeChoice && side != ThreeWayMergeChoice.TARGET) {
            return getChoice((ThreeWayMergeChoice) side);
        }
        throw new IllegalArgumentException("Not a source of a three-way comparison: " + side);
    }

    /** The three-way source that a merge side other than the target stands for. */
    public static ThreeWaySourceChoice getChoice(ThreeWayMergeChoice side) {
        return ThreeWaySourceChoice.valueOf(side.name());
    }

    /** The two-way side that side stands for; any other side is refused. */
    /** The left value for the left side, the right value for the right side. */
    public static <T> T getForSide(Side side, T left, T right) {
        return side == Side.LEFT ? left : right;
    }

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

    /** The source sides of a merge report, then its target. */
    public static List<ComparisonSide> getAllSides(MergeUISideCustomization<?, ?> customization) {
        List<ComparisonSide> sides = new ArrayList<>(customization.getSourceSides());
        sides.add(customization.getTargetSide());
        return sides;
    }

    /** Every side of the enum sideType. */
    public static <E extends Enum<E> & ComparisonSide> Set<E> allOf(Class<E> sideType) {
        return EnumSet.allOf(sideType);
    }
}
