/*
 * Stand-in for the host comparison tool's look of a two-way merge report
 * (com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization).
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.two.TwoWayConflictPredicate;
import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlers;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersFactory;
import com.mathworks.comparisons.prefs.ColorProfile;
import com.mathworks.comparisons.prefs.DiffColorCollection;
import com.mathworks.comparisons.util.ColorUtils;
import com.mathworks.comparisons.util.SerializingColorManager;

import java.awt.Color;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

public class TwoWayMergeUICustomization implements MergeUISideCustomization {
    private final boolean fShowTarget;

    public TwoWayMergeUICustomization(boolean showTarget) {
        fShowTarget = showTarget;
    }

    @Override
    public List<ComparisonSide> getSides() {
        return fShowTarget
                ? Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT, TwoWayMergeChoice.TARGET)
                : Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT);
    }

    @Override
    public ComparisonSide getTargetSide() {
        return TwoWayMergeChoice.TARGET;
    }

    @Override
    public List<ComparisonSide> getSourceSides() {
        return Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT);
    }

    /** A two-way merge has no conflicts. */
    @Override
    public ConflictPredicateFactory getConflictPredicateFactory() {
        return graphModel -> new TwoWayConflictPredicate<>();
    }

    /** A side shows a difference as deleted where the side has no snippet of it. */
    @Override
    public DeletionPredicate getSrcPaintAsDeletion() {
        return (difference, side) -> ((Difference<?>) difference).getSnippet(side) == null;
    }

    /** The target shows a difference as deleted where the merge left it no snippet. */
    @Override
    public TargetDeletionPredicate getTargetPaintAsDeletion() {
        return difference -> ((Mergeable<?>) difference).getTargetSnippet() == null;
    }

    /**
     * A row is coloured as changed where both sides hold the item and it differs, as left-only or
     * right-only where one side lacks it, and as unmodified elsewhere; the bar has that colour.
     */
    @Override
    public ColorHandlersFactory getColorHandlersFactory() {
        return side -> new ColorHandlers<Object, Difference<Object>>() {
            @Override
            public Transformer<Difference<Object>, Color> getColorHandler() {
                return TwoWayMergeUICustomization::colorOf;
            }

            @Override
            public Transformer<Difference<Object>, Set<Color>> getColorBarHandler() {
                return difference -> {
                    Color color = colorOf(difference);
                    return color.equals(ColorUtils.UNMODIFIED_COLOR)
                            ? Collections.<Color>emptySet() : Collections.singleton(color);
                };
            }
        };
    }

    @Override
    public DiffColorCollection getColors() {
        ColorProfile colors = SerializingColorManager.getInstance().getCurrentProfile();
        Map<ComparisonSide, Color> sides = new HashMap<>();
        sides.put(TwoWayMergeChoice.LEFT, colors.getColor("LeftDifferenceColor"));
        sides.put(TwoWayMergeChoice.RIGHT, colors.getColor("RightDifferenceColor"));
        return new DiffColorCollection(sides);
    }

    private static Color colorOf(Difference<Object> difference) {
        ColorProfile colors = SerializingColorManager.getInstance().getCurrentProfile();
        boolean left = difference.getSnippet(TwoWayMergeChoice.LEFT) != null;
        boolean right = difference.getSnippet(TwoWayMergeChoice.RIGHT) != null;
        if (left && right) {
            return difference.hasIntrinsicChanges(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT)
                    ? colors.getColor("ModifiedLineColor") : ColorUtils.UNMODIFIED_COLOR;
        }
        if (left) {
            return colors.getColor("LeftDifferenceColor");
        }
        return right ? colors.getColor("RightDifferenceColor") : ColorUtils.UNMODIFIED_COLOR;
    }
}
