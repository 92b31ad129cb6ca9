/*
 * Stand-in for the host comparison tool's fixed left and right values
 * (com.mathworks.comparisons.difference.two.ImmutableTwoSrcCollection).
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.util.Side;

public final class ImmutableTwoSrcCollection<T> implements ComparisonCollection<T> {
    private final T fLeft;
    private final T fRight;

    public ImmutableTwoSrcCollection(T left, T right) {
        fLeft = left;
        fRight = right;
    }

    public static <T> ImmutableTwoSrcCollection<T> empty() {
        return new ImmutableTwoSrcCollection<>(null, null);
    }

    @Override
    public T get(ComparisonSide side) {
        return SideUtil.getTwoSrcChoice(side) == Side.LEFT ? fLeft : fRight;
    }
}
