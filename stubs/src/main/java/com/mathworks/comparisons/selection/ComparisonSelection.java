/*
 * Stand-in for the host comparison tool's selection (com.mathworks.comparisons.selection.ComparisonSelection):
 * the two sources to compare, left and right.
 */
package com.mathworks.comparisons.selection;

import com.mathworks.comparisons.source.ComparisonSource;

public final class ComparisonSelection {
    private final ComparisonSource fLeft;
    private final ComparisonSource fRight;

    public ComparisonSelection(ComparisonSource left, ComparisonSource right) {
        fLeft = left;
        fRight = right;
    }

    public ComparisonSource getLeft() {
        return fLeft;
    }

    public ComparisonSource getRight() {
        return fRight;
    }
}
