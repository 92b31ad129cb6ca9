/*
 * A two-source difference over LightweightNode that carries no content. Every accessor returns
 * null, false or an empty list, and the listener, snippet and target setters do nothing, so the
 * object never keeps or changes any state.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Collection;
import java.util.Collections;

public class TwoNodeNullDifference implements TwoSourceDifference<LightweightNode> {

    public void addListener(DifferenceListener l) {
    }

    public void removeListener(DifferenceListener l) {
    }

    /**
     * Returns null rather than a new instance, so a caller that copies this difference receives no
     * object.
     */
    public TwoSourceDifference<LightweightNode> copy() {
        return null;
    }

    public LightweightNode getLeftSnippet() {
        return null;
    }

    public LightweightNode getRightSnippet() {
        return null;
    }

    /**
     * No node is treated as belonging to this difference.
     */
    public boolean isPartOfDifference(LightweightNode snippet) {
        return false;
    }

    /**
     * Returns an empty list rather than null, so callers can iterate the snippets without a null
     * check.
     */
    public Collection<LightweightNode> getSnippets() {
        return Collections.emptyList();
    }

    public LightweightNode getSnippet(ComparisonSource source) {
        return null;
    }

    public ComparisonSource getSource(ComparisonSide side) {
        return null;
    }

    public void setSnippet(ComparisonSource source, LightweightNode snippet) {
    }

    public void setTargetSnippetChoice(ComparisonSide snippetChoice, LightweightNode target) {
    }

    public LightweightNode getTargetSnippet() {
        return null;
    }

    public Side getTargetSnippetChoice() {
        return null;
    }

    public LightweightNode getSnippet(ComparisonSide tag) {
        return null;
    }

    /**
     * Never reports changes, whichever sides are passed.
     */
    public boolean hasIntrinsicChanges(ComparisonSide leftTag, ComparisonSide rightTag) {
        return false;
    }
}
