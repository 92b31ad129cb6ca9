/*
 * Stand-in for the host comparison tool's one value for each source of a three-way comparison
 * (com.mathworks.comparisons.difference.three.ImmutableThreeSrcCollection).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;

public class ImmutableThreeSrcCollection<T> implements ComparisonCollection<T> {
    private final T fBase;
    private final T fMine;
    private final T fTheirs;

    public ImmutableThreeSrcCollection(T base, T mine, T theirs) {
        fBase = base;
        fMine = mine;
        fTheirs = theirs;
    }

    @Override
    public T get(ComparisonSide side) {
        switch (SideUtil.getSrcChoice(side)) {
            case BASE:
                return fBase;
            case MINE:
                return fMine;
            default:
                return fTheirs;
        }
    }
}
