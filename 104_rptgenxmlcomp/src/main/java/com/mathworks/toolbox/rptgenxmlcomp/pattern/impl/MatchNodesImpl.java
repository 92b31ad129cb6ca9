/*
 * Adds two-stage list matching for scorers: a primary algorithm matches two node lists, then a
 * secondary algorithm retries the leftovers, both with the inherited compare function. Both
 * algorithms must be set through the setters before matchLists runs.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.util.Side;

import java.util.List;

import org.w3c.dom.Node;

/**
 * a class to match nodes used in other scorers
 */
public abstract class MatchNodesImpl<T extends Node> extends MatchItemImpl<T>
{
    private MatchingAlgorithm<T> mMatchingAlgorithm;
    private MatchingAlgorithm<T> mPostLCSMatching;

    public MatchNodesImpl(final double weight) {
        super(weight);
    }

    /**
     * Counts matched left nodes as the left size minus those still unmatched after both passes, so
     * 5 left nodes with 2 unmatched after the primary and 1 after the secondary gives 4; null
     * lists give 0.
     */
    protected int matchLists(final List<T> fLeftNodes, final List<T> fRightNodes) {
        if (fLeftNodes != null && fRightNodes != null) {
            final MatchingResult<T> mResult = mMatchingAlgorithm.match(fLeftNodes, fRightNodes, getCompareFunction());

            List<T> fLeftRemainingNodes = mResult.getUnmatched(Side.LEFT);
            List<T> fRightRemainingNodes = mResult.getUnmatched(Side.RIGHT);

            // The secondary pass runs only when the primary reports unmatched lists for both
            // sides, and only its left leftovers matter because the count is taken from the left.
            if (fLeftRemainingNodes != null && fRightRemainingNodes != null) {
                final MatchingResult<T> mKeepFirst = mPostLCSMatching.match(
                        fLeftRemainingNodes, fRightRemainingNodes, getCompareFunction());

                fLeftRemainingNodes = mKeepFirst.getUnmatched(Side.LEFT);
            }
            return fLeftNodes.size() - ((fLeftRemainingNodes == null) ? 0 :fLeftRemainingNodes.size());
        }

        return 0;
    }

    public void setPrimaryMatching(final MatchingAlgorithm<T> matching) {
        mMatchingAlgorithm = matching;
    }

    public void setSecondaryMatching(final MatchingAlgorithm<T> matching) {
        mPostLCSMatching = matching;
    }
}
