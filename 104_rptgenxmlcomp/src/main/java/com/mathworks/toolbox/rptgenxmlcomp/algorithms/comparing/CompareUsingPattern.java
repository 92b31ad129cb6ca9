package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

/**
 * CompareUsingPattern provides a pluggable matching function used to decide how the
 * comparison algorithm matches nodes in the tree.
 */
public interface CompareUsingPattern {

    /**
     * Scores how well two nodes match.
     *
     * @param node1 the left node to compare.
     * @param node2 the right node to compare.
     * @return the match score.
     */
    double score(ComparisonNode node1,
                 ComparisonNode node2);

    /**
     * Checks whether the score of the two nodes meets the matching threshold.
     *
     * @param node1 the left node to compare.
     * @param node2 the right node to compare.
     * @return true if the nodes meet the threshold
     */
    boolean scoreToThreshold(ComparisonNode node1, ComparisonNode node2);
}
