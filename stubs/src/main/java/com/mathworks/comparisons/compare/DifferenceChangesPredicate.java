/*
 * Stand-in for the host comparison tool's test that a difference changes anything
 * (com.mathworks.comparisons.compare.DifferenceChangesPredicate): it moved in the hierarchy, or
 * a pair of its sides differ.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.SideUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DifferenceChangesPredicate<D extends Difference<?>> {
    private final HierarchyMovePredicate<? super D> fHierarchyMove;
    private final List<ComparisonSide> fSides;

    public DifferenceChangesPredicate(HierarchyMovePredicate<? super D> hierarchyMove, Collection<ComparisonSide> sides) {
        fHierarchyMove = hierarchyMove;
        fSides = new ArrayList<>(sides);
    }

    public boolean hasChanges(D difference) {
        if (fHierarchyMove.isHierarchyMove(difference)) {
            return true;
        }
        for (int i = 0; i < fSides.size(); i++) {
            for (int j = i + 1; j < fSides.size(); j++) {
                ComparisonSide a = fSides.get(i);
                ComparisonSide b = fSides.get(j);
                Object snippetA = difference.getSnippet(a);
                Object snippetB = difference.getSnippet(b);
                if ((snippetA == null) != (snippetB == null) || difference.hasIntrinsicChanges(a, b)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <D extends Difference<?>> ChangesPredicateFactory<D> getTwoFactory() {
        return model -> new DifferenceChangesPredicate<D>(d -> false, SideUtil.TWO_CHOICE_SIDES);
    }

    public static <D extends Difference<?>> ChangesPredicateFactory<D> getThreeFactory() {
        return model -> new DifferenceChangesPredicate<D>(d -> false, SideUtil.THREE_CHOICE_SIDES);
    }
}
