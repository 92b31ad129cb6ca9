package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;

/**
 * Decides whether a finished comparison found nothing to show, and supplies the message used in
 * that case.
 */
public interface DifferenceChecker {
    /**
     * Check whether the results of the comparison contain differences, and return a boolean
     * accordingly.
     *
     * @param leftTree The Left tree.
     * @param rightTree The right tree.
     *
     * @return Whether or not the results are identical.
     */
    boolean areResultsIdentical(final Tree leftTree, final Tree rightTree);

    /**
     * Get the message to display when the contents are identical.
     *
     * @return Message string
     */
    String getIdenticalMessage();
}
