/*
 * Wraps a CompareUsingPattern so that a locked node can be matched only with its locked partner. A
 * pair where both nodes are locked, the type IDs agree and the left node's partner is the right
 * node matches outright with score 1. If either node is locked in any other way, or the type IDs
 * differ, the result is false and 0. All other pairs are passed to the wrapped pattern's
 * scoreToThreshold and score.
 */
package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.CompareUsingPattern;
import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.PatternCompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Compares two nodes with the added ability to prevent node matches if either node is locked.
 * Delegates the raw comparison algorithm to a provided algorithm provided that neither node is locked.
 */
public class CompareLabelNodes extends PatternCompareFunction<ComparisonNode> {

    private final CompareUsingPattern fCompareNodes;

    public CompareLabelNodes(Object... args) {
        fCompareNodes = getSingleValueByClass(CompareUsingPattern.class, args);
    }

    @Override
    public boolean equals(ComparisonNode leftNode, ComparisonNode rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);

        boolean result = false;

        if (areLockedAndMatched(leftNode, rightNode)) {
            result = true;
        } else if (leftNode.compareTypeID(rightNode) && !isEitherNodeLocked(leftNode, rightNode)) {
            result = fCompareNodes.scoreToThreshold(leftNode, rightNode);
        }
        return result;
    }

    @Override
    public double score(ComparisonNode leftNode, ComparisonNode rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);

        double result = 0;

        if (areLockedAndMatched(leftNode, rightNode)) {
            result = 1;
        } else if (leftNode.compareTypeID(rightNode) && !isEitherNodeLocked(leftNode, rightNode)) {
            result = fCompareNodes.score(leftNode, rightNode);
        }
        return result;
    }

    /**
     * No results are cached here, so there is nothing to invalidate.
     */
    @Override
    public void removeFromCache(List<ComparisonNode> invalidationClosure) {
        // do nothing
    }

    @Override
    public void clearCache() {
        // do nothing
    }

    @Override
    public void dispose() {
        // intentional no-op
    }

    /**
     * Only the left node's partner is checked, so the right node does not need to point back at
     * the left one.
     */
    private static boolean areLockedAndMatched(ComparisonNode leftNode, ComparisonNode rightNode) {
        return leftNode.compareTypeID(rightNode) &&
                (leftNode.hasMatchState(ComparisonNode.MatchState.LOCK)
                        && rightNode.hasMatchState(ComparisonNode.MatchState.LOCK)
                        && leftNode.hasPartner() && leftNode.getPartner().equals(rightNode));
    }

    private static boolean isEitherNodeLocked(ComparisonNode leftNode, ComparisonNode rightNode) {
        return leftNode.hasMatchState(ComparisonNode.MatchState.LOCK)
                || rightNode.hasMatchState(ComparisonNode.MatchState.LOCK);
    }
}
