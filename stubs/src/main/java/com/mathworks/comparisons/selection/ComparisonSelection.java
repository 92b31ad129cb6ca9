/*
 * Stand-in for the host comparison tool's selection (com.mathworks.comparisons.selection.ComparisonSelection):
 * the two sources to compare, left and right.
 */
package com.mathworks.comparisons.selection;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.source.ComparisonSource;

public final class ComparisonSelection {
    private final ComparisonSource fLeft;
    private final ComparisonSource fRight;
    private final ComparisonParameterSet fParameters = new ComparisonParameterSetImpl();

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

    /** The parameters that the comparison of the selection runs with. */
    public ComparisonParameterSet getParameters() {
        return fParameters;
    }

    public void addAll(ComparisonParameterSet parameters) {
        fParameters.addAll(parameters);
    }

    public void setValue(ComparisonParameter parameter, Object value) {
        fParameters.setValue(parameter, value);
    }
}
