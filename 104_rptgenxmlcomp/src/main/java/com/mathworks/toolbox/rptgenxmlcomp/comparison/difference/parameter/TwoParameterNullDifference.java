/*
 * Empty two-source parameter difference. Both snippets, the target snippet, the target choice and
 * every source are null. No snippet belongs to it, it reports no intrinsic changes, and all
 * setters and listener methods do nothing. Callers get an object instead of null but must expect
 * null from its getters.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.Collection;

public class TwoParameterNullDifference implements TwoSourceDifference<LightweightParameter> {

    public void addListener(DifferenceListener listener) {
    }

    public void removeListener(DifferenceListener listener) {
    }

    /**
     * Returns null rather than a new instance, so a copy of this difference is null.
     */
    public TwoSourceDifference<LightweightParameter> copy() {
        return null;
    }

    public LightweightParameter getLeftSnippet() {
        return null;
    }

    public LightweightParameter getRightSnippet() {
        return null;
    }

    public boolean isPartOfDifference(LightweightParameter snippet) {
        return false;
    }

    /**
     * Returns a fresh empty list on each call, so a caller adding to it does not affect later
     * calls.
     */
    public Collection<LightweightParameter> getSnippets() {
        return new ArrayList<LightweightParameter>();
    }

    public LightweightParameter getSnippet(ComparisonSource source) {
        return null;
    }

    public ComparisonSource getSource(ComparisonSide side) {
        return null;
    }

    public void setSnippet(ComparisonSource source, LightweightParameter snippet) {
    }

    public void setTargetSnippetChoice(ComparisonSide side, LightweightParameter snippet) {
    }

    public LightweightParameter getTargetSnippet() {
        return null;
    }

    public Side getTargetSnippetChoice() {
        return null;
    }

    public LightweightParameter getSnippet(ComparisonSide comparisonSide) {
        return null;
    }

    public boolean hasIntrinsicChanges(ComparisonSide leftSide, ComparisonSide rightSide) {
        return false;
    }
}
