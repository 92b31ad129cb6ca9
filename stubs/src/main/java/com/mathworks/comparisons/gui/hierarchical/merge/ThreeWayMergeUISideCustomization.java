/*
 * Stand-in for the host comparison tool's sides of a three-way merge view
 * (com.mathworks.comparisons.gui.hierarchical.merge.ThreeWayMergeUISideCustomization): theirs, base and
 * mine (the sides a merge takes from), then the merge target; a conflict is a change on both sides that differs; rows are coloured by
 * the side that changed, or as a conflict.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.three.ThreeSourceDifference;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlers;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersFactory;
import com.mathworks.comparisons.prefs.ColorProfile;
import com.mathworks.comparisons.prefs.DiffColorCollection;
import com.mathworks.comparisons.util.ColorUtils;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

public class ThreeWayMergeUISideCustomization implements MergeUISideCustomization {
    private final ColorProfile fColors;

    public ThreeWayMergeUISideCustomization(ColorProfile colors) {
        fColors = colors;
    }

    @Override
    public List<ComparisonSide> getSides() {
        return Arrays.<ComparisonSide>asList(ThreeWayMergeChoice.THEIRS, ThreeWayMergeChoice.BASE,
                ThreeWayMergeChoice.MINE, ThreeWayMergeChoice.TARGET);
    }

    @Override
    public ComparisonSide getTargetSide() {
        return ThreeWayMergeChoice.TARGET;
    }

    @Override
    public List<ComparisonSide> getSourceSides() {
        return Arrays.<ComparisonSide>asList(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.BASE,
                ThreeWaySourceChoice.MINE);
    }

    @Override
    public ConflictPredicateFactory getConflictPredicateFactory() {
        return graphModel -> new ThreeWayConflictPredicate<>(graphModel);
    }

    @Override
    public DeletionPredicate getSrcPaintAsDeletion() {
        return (difference, side) -> ((Difference<?>) difference).getSnippet(side) == null;
    }

    @Override
    public TargetDeletionPredicate getTargetPaintAsDeletion() {
        return difference -> ((Mergeable<?>) difference).getTargetSnippet() == null;
    }

    @Override
    public ColorHandlersFactory getColorHandlersFactory() {
        return side -> new ColorHandlers<Object, ThreeSourceDifference<Object>>() {
            @Override
            public Transformer<ThreeSourceDifference<Object>, Color> getColorHandler() {
                return ThreeWayMergeUISideCustomization.this::colorOf;
            }

            @Override
            public Transformer<ThreeSourceDifference<Object>, Set<Color>> getColorBarHandler() {
                return difference -> {
                    Color color = colorOf(difference);
                    return color.equals(ColorUtils.UNMODIFIED_COLOR)
                            ? Collections.<Color>emptySet() : Collections.singleton(color);
                };
            }
        };
    }

    /** Theirs, base and mine in the colours of a change on theirs, none, and a change on mine. */
    @Override
    public DiffColorCollection getColors() {
        Map<ComparisonSide, Color> sides = new HashMap<>();
        sides.put(ThreeWaySourceChoice.THEIRS, fColors.getColor("TheirsDifferenceColor"));
        sides.put(ThreeWaySourceChoice.BASE, fColors.getColor("MergedColor"));
        sides.put(ThreeWaySourceChoice.MINE, fColors.getColor("MineDifferenceColor"));
        return new DiffColorCollection(sides);
    }

    private Color colorOf(ThreeSourceDifference<Object> difference) {
        boolean theirs = difference.hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS);
        boolean mine = difference.hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE);
        if (theirs && mine && difference.hasIntrinsicChanges(ThreeWaySourceChoice.THEIRS, ThreeWaySourceChoice.MINE)) {
            return fColors.getColor("ConflictColor");
        }
        if (theirs) {
            return fColors.getColor("TheirsDifferenceColor");
        }
        return mine ? fColors.getColor("MineDifferenceColor") : ColorUtils.UNMODIFIED_COLOR;
    }
}
