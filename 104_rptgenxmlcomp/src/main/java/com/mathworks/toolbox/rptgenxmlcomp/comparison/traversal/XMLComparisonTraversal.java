package com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * A cursor over the differences of a two-source comparison of LightweightNode trees. Each
 * implementation fixes its own order and decides whether the sequence ends or wraps around. The
 * meaning of hasMoreDifferences() differs with it: it may report items left ahead, or whether any
 * stop exists at all. goToPreviousDifference() and setCurrentDifference() may throw
 * UnsupportedOperationException.
 */
public interface XMLComparisonTraversal {

    /**
     * Gets the current difference being iterated on. May assume that the difference to be iterated on has already been
     * set, either by setting it manually or by going to a different difference.
     * @return the current difference being iterated on
     */
    public TwoSourceDifference<LightweightNode> getCurrentDifference();

    /**
     * Returns if the traversal is currently on the final difference when going forward.
     * @return {@code true} if there is at least one more difference ahead, {@code false} if the traversal is on the
     * final difference.
     */
    public boolean hasMoreDifferences();

    /**
     * Sets the current difference to the next difference in sequence (as specified by this traversal). The next
     * difference may or may not be immediately after the current, depending on the manner in which the differences
     * are traversed (e.g., a preorder traversal).
     */
    public void goToNextDifference();

    /**
     * Sets the current difference to the previous difference in sequence (as specified by this traversal). The previous
     * difference may or may not directly proceed the current, depending on the manner in which the differences are
     * traversed (e.g., a opposite preorder traversal).
     */
    public void goToPreviousDifference();

    /**
     * Resets the traversal to the base state prior to having set the first difference. If the first difference is
     * required at that point, its value will be determined from a call to {@code goToNextDifference()} or
     * {@code goToPreviousDifference()}, depending on the manner the differences are traversed (e.g. a forward or
     * opposite preorder traversal).
     */
    public void reset();

    /**
     * Sets the current difference to the given difference. Intended to be used externally, such as for clicking on a
     * difference being set via other means. The given difference is assumed to exist within this traversal, but
     * this cannot be verified.
     * @param difference the difference to set as the current difference. Must be non-null
     */
    public void setCurrentDifference(TwoSourceDifference<LightweightNode> difference);
}
