/*
 * Stand-in for the host comparison tool's one value for each source of a three-way merge and for
 * its target (com.mathworks.comparisons.difference.three.ThreeWayMergeCollection).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;

import java.util.Arrays;
import java.util.Iterator;

public class ThreeWayMergeCollection<T> implements ComparisonCollection<T>, Iterable<T> {
    private final T fTheirs;
    private final T fBase;
    private final T fMine;
    private final T fTarget;

    public ThreeWayMergeCollection(T theirs, T base, T mine, T target) {
        fTheirs = theirs;
        fBase = base;
        fMine = mine;
        fTarget = target;
    }

    public T getTarget() {
        return fTarget;
    }

    @Override
    public T get(ComparisonSide side) {
        if (side == ThreeWayMergeChoice.TARGET) {
            return fTarget;
        }
        switch (SideUtil.getSrcChoice(side)) {
            case BASE:
                return fBase;
            case MINE:
                return fMine;
            default:
                return fTheirs;
        }
    }

    /** Theirs, base, mine, then the target. */
    @Override
    public Iterator<T> iterator() {
        return Arrays.asList(fTheirs, fBase, fMine, fTarget).iterator();
    }
}
