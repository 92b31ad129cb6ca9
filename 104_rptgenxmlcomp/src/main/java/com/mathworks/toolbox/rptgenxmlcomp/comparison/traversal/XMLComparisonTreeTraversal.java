/*
 * Walks the differences of a two-tree comparison in preorder, working out each step on demand from
 * the left and right tree models rather than from a stored list. The difference tree is rooted at
 * the left model's root. A difference's children are the differences of its left snippet's
 * children, in order, followed by those of its right snippet's children that are insertions. The
 * only stopping points are changed differences and inserted differences whose parent node is not
 * inserted, so a whole inserted subtree is visited once, at its top. Movement in either direction
 * wraps past the end, and a null current difference, set by reset, marks the start.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.XMLComparisonTreeModel;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class XMLComparisonTreeTraversal implements XMLComparisonTraversal {

    // Fields ----------------------------------------------------------------------------------------------------------

    private final Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> fDifferencesRetriever;
    private final XMLComparisonTreeModel fLeftModel;
    private final XMLComparisonTreeModel fRightModel;

    /**
     * Null means no difference has been chosen yet, so the next move starts from the root or the
     * end. The field is volatile so that a value written on one thread is visible to others.
     */
    private volatile TwoSourceDifference<LightweightNode> fCurrentDifference;


    // Init ------------------------------------------------------------------------------------------------------------

    /**
     * Constructor
     * @param differencesRetriever retriever to retrieve the differences from which to iterate. Must be non-null
     * @param leftModel model corresponding to the left tree of the differences
     * @param rightModel model corresponding to the right tree of the differences
     */
    public XMLComparisonTreeTraversal(
            Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> differencesRetriever,
            XMLComparisonTreeModel leftModel,
            XMLComparisonTreeModel rightModel) {
        Validate.notNull(differencesRetriever);
        Validate.notNull(leftModel);
        Validate.notNull(rightModel);
        fDifferencesRetriever = differencesRetriever;
        fLeftModel = leftModel;
        fRightModel = rightModel;
    }


    // Overridden Methods ----------------------------------------------------------------------------------------------

    @Override
    public TwoSourceDifference<LightweightNode> getCurrentDifference() {
        return fCurrentDifference;
    }

    @Override
    public boolean hasMoreDifferences() {
        // Scans the whole difference set rather than only the part ahead of the current position.
        // The result is therefore true whenever any changed or inserted difference exists
        // anywhere.
        return hasEditedDifferences();
    }

    private boolean hasEditedDifferences() {
        for (final TwoSourceDifference<LightweightNode> diff : fDifferencesRetriever.get()) {
            if (TwoSourceDifferenceUtils.isChanged(diff) || TwoSourceDifferenceUtils.isInserted(diff)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void goToNextDifference() {
        TwoSourceDifference<LightweightNode> diff = fCurrentDifference;

        // With no current difference, the walk starts at the root, and the root itself becomes
        // current if it is a stopping point.
        if (diff == null) {
            diff = getRootDiff();
            if (isDifferenceToStopAt(diff)) {
                fCurrentDifference = diff;
                return;
            }
        }
        // Remembered so the loop ends after one full wrap-around. If no difference qualifies, the
        // current difference keeps its old value, which stays null when the walk began from null.
        final TwoSourceDifference<LightweightNode> startDiff = diff;
        do {
            // Preorder step: descend into the first child if there is one. Otherwise move to the
            // next sibling of this node, or of the nearest ancestor that has one.
            if (hasChildDiffs(diff)) {
                diff = getFirstChildDiff(diff);
            } else {
                diff = getNextDiffFromParent(diff);
            }
            if (isDifferenceToStopAt(diff)) {
                fCurrentDifference = diff;
                return;
            }
        } while (!diff.equals(startDiff));

    }

    private boolean hasChildDiffs(final TwoSourceDifference<LightweightNode> difference) {
        final LightweightNode leftSnippet = difference.getLeftSnippet();
        // Any left child counts, changed or not, but on the right only inserted children count, in
        // line with the children that getChildDiffs lists.
        if (leftSnippet != null && fLeftModel.getChildCount(leftSnippet) > 0) {
            return true;
        }

        final LightweightNode rightSnippet = difference.getRightSnippet();
        if (rightSnippet != null) {
            final int count = fRightModel.getChildCount(rightSnippet);
            for (int i = 0; i < count; i++) {
                final LightweightNode rightChild = (LightweightNode) fRightModel.getChild(rightSnippet, i);
                if (LightweightNodeUtils.isInserted(rightChild)) {
                    return true;
                }
            }
        }
        return false;
    }

    private TwoSourceDifference<LightweightNode> getFirstChildDiff(final TwoSourceDifference<LightweightNode> difference) {
        final LightweightNode leftSnippet = difference.getLeftSnippet();
        if (leftSnippet != null && fLeftModel.getChildCount(leftSnippet) > 0) {
            // Taking the first left child keeps the order of getChildDiffs, which lists left
            // children before right ones.
            return getDifferenceForNode((LightweightNode) fLeftModel.getChild(leftSnippet, 0));
        }

        final LightweightNode rightSnippet = difference.getRightSnippet();
        if (rightSnippet != null) {
            final int count = fRightModel.getChildCount(rightSnippet);
            for (int i = 0; i < count; i++) {
                final LightweightNode rightChild = (LightweightNode) fRightModel.getChild(rightSnippet, i);
                final TwoSourceDifference<LightweightNode> rightChildDiff = getDifferenceForNode(rightChild);
                if (TwoSourceDifferenceUtils.isInserted(rightChildDiff)) {
                    return rightChildDiff;
                }
            }
        }
        return null;
    }

    private TwoSourceDifference<LightweightNode> getNextDiffFromParent(final TwoSourceDifference<LightweightNode> difference) {
        final TwoSourceDifference<LightweightNode> parent = getParentDiff(difference);
        if (parent == null) {
            // Difference IS the root so wrap around to the beginning
            return getRootDiff();
        }
        final List<TwoSourceDifference<LightweightNode>> children = getChildDiffs(parent);
        // indexOf uses equals, and a difference missing from the list gives -1, so the first child
        // is returned. Example: with children [A, B, C], moving from B gives C, while from C index
        // 3 is past the end and the search moves up to the parent.
        final int diffIndex = children.indexOf(difference);
        final int nextIndex = diffIndex + 1;
        if (nextIndex >= children.size()) {
            // We hit the end of our parent, so find its next sibling
            return getNextDiffFromParent(parent);
        }
        return children.get(nextIndex);

    }

    /**
     * The left model's root serves as the root of the whole difference tree.
     */
    private TwoSourceDifference<LightweightNode> getRootDiff() {
        final LightweightNode rootNode = (LightweightNode) fLeftModel.getRoot();
        return getDifferenceForNode(rootNode);
    }

    private TwoSourceDifference<LightweightNode> getDifferenceForNode(final LightweightNode node) {
        // The set is fetched from the retriever on every lookup, so the traversal follows whatever
        // set the retriever supplies at that moment.
        return fDifferencesRetriever.get().getDifferenceForSnippet(node);
    }

    /**
     * Does a <em>shallow</em> crawl of the given difference's children
     * @param difference the difference to get the immediate children diffs for
     * @return an ordered list of the children diffs from the given node
     */
    private List<TwoSourceDifference<LightweightNode>> getChildDiffs(final TwoSourceDifference<LightweightNode> difference) {
        // Example: left children A and B plus right children A2 and C, where only C is inserted,
        // give [diff(A), diff(B), diff(C)]. Children that are not LightweightNode instances are
        // skipped on both sides.
        final List<TwoSourceDifference<LightweightNode>> list = new ArrayList<TwoSourceDifference<LightweightNode>>();

        final LightweightNode leftSnippet = difference.getLeftSnippet();
        if (leftSnippet != null) {
            final int leftCount = fLeftModel.getChildCount(leftSnippet);
            for (int i = 0; i < leftCount; i++) {
                final Object child = fLeftModel.getChild(leftSnippet, i);
                if (child instanceof LightweightNode) {
                    final LightweightNode leftChild = (LightweightNode) child;
                    final TwoSourceDifference<LightweightNode> leftChildDiff = getDifferenceForNode(leftChild);
                    list.add(leftChildDiff);
                }
            }
        }
        final LightweightNode rightSnippet = difference.getRightSnippet();
        if (rightSnippet != null) {
            final int rightCount = fRightModel.getChildCount(rightSnippet);
            for (int i = 0; i < rightCount; i++) {
                final Object child = fRightModel.getChild(rightSnippet, i);
                if (child instanceof LightweightNode) {
                    final LightweightNode rightChild = (LightweightNode) child;
                    final TwoSourceDifference<LightweightNode> rightChildDiff = getDifferenceForNode(rightChild);
                    if (TwoSourceDifferenceUtils.isInserted(rightChildDiff)) {
                        list.add(rightChildDiff);
                    }
                }
            }
        }
        return list;
    }

    private TwoSourceDifference<LightweightNode> getParentDiff(final TwoSourceDifference<LightweightNode> difference) {
        LightweightNode leftParent = null;
        LightweightNode rightParent = null;
        TwoSourceDifference<LightweightNode> parentDiff = null;
        // The left side is tried first. The right side is used only when there is no left snippet,
        // which assumes the difference then has a right snippet.
        if (difference.getLeftSnippet() != null) {
            leftParent = difference.getLeftSnippet().getParent();
            if (leftParent != null) {
                parentDiff = getDifferenceForNode(leftParent);
                // The other side's parent is read from the parent's difference rather than walked
                // separately, so both sides resolve to one parent difference.
                rightParent = parentDiff.getRightSnippet();
            }
        } else {
            rightParent = difference.getRightSnippet().getParent();
            if (rightParent != null) {
                parentDiff = getDifferenceForNode(rightParent);
                leftParent = parentDiff.getLeftSnippet();
            }
        }
        // The result is null only when the snippet on the side used has no parent, which is the
        // case for a root.
        if (leftParent == null && rightParent == null) {
            // No parent
            return null;
        }
        return parentDiff;
    }

    private static boolean isDifferenceToStopAt(final TwoSourceDifference<LightweightNode> difference) {
        // Because && binds tighter than ||, this means: changed, or inserted under a parent that
        // is not itself inserted.
        return TwoSourceDifferenceUtils.isChanged(difference)
                || TwoSourceDifferenceUtils.isInserted(difference) && !isParentDiffInserted(difference);
    }

    private static boolean isParentDiffInserted(final TwoSourceDifference<LightweightNode> difference) {
        final LightweightNode leftSnippet = difference.getLeftSnippet();
        final LightweightNode rightSnippet = difference.getRightSnippet();
        // An inserted parent on either side is enough, and a side whose snippet or parent is
        // missing is skipped.
        return (leftSnippet != null && leftSnippet.getParent() != null && LightweightNodeUtils.isInserted(leftSnippet.getParent()))
                || (rightSnippet != null && rightSnippet.getParent() != null && LightweightNodeUtils.isInserted(rightSnippet.getParent()));
    }

    @Override
    public void goToPreviousDifference() {
        TwoSourceDifference<LightweightNode> diff = fCurrentDifference;

        // Starting from null, the backward walk begins at the last difference in preorder, which
        // is the deepest last descendant of the root.
        if (diff == null) {
            diff = getRootDiff();
            diff = getLastDiffFrom(diff);
            if (isDifferenceToStopAt(diff)) {
                fCurrentDifference = diff;
                return;
            }
        }
        final TwoSourceDifference<LightweightNode> startDiff = diff;
        do {
            final TwoSourceDifference<LightweightNode> parent = getParentDiff(diff);
            final TwoSourceDifference<LightweightNode> previousSibling = getPreviousSibling(diff);
            // Reverse preorder: with no earlier sibling, the previous difference is the parent;
            // otherwise it is the deepest last descendant of that sibling. The parent fetched
            // above is used only in the first case.
            if (previousSibling == null) {
                diff = parent;
            } else {
                diff = getLastDiffFrom(previousSibling);
            }
            if (isDifferenceToStopAt(diff)) {
                fCurrentDifference = diff;
                return;
            }
        } while (!diff.equals(startDiff));
    }

    /**
     * Recursively finds the deepest last descendant diff of the given difference, stopping at inserted diffs.
     * <p>
     * E.g., "proceed all the way to the last kid, then find the last child of that kid..."
     * @param difference the difference to get the last difference from
     * @return the last diff in the given diff chain
     */
    private TwoSourceDifference<LightweightNode> getLastDiffFrom(final TwoSourceDifference<LightweightNode> difference) {
        // An inserted difference stands for its whole subtree, as in isDifferenceToStopAt, so its
        // children are not entered.
        if (TwoSourceDifferenceUtils.isInserted(difference)) {
            return difference;
        }
        final List<TwoSourceDifference<LightweightNode>> children = getChildDiffs(difference);
        if (children.isEmpty()) {
            return difference;
        }
        final TwoSourceDifference<LightweightNode> lastChildDiff = children.get(children.size() - 1);
        // Example: for a root with children [A, B], where B has children [C, D] and D has none,
        // the result is D.
        return getLastDiffFrom(lastChildDiff);
    }

    private TwoSourceDifference<LightweightNode> getPreviousSibling(final TwoSourceDifference<LightweightNode> difference) {
        final TwoSourceDifference<LightweightNode> parent = getParentDiff(difference);
        // At the root, the "previous sibling" is the root itself. goToPreviousDifference then
        // moves to the root's last descendant, wrapping around to the end.
        if (parent == null) {
            return getRootDiff();
        }
        final List<TwoSourceDifference<LightweightNode>> children = getChildDiffs(parent);
        final int diffIndex = children.indexOf(difference);
        final int previousIndex = diffIndex - 1;
        // When there is no earlier sibling, including when indexOf gives -1 for a difference not
        // in the list, null is returned so the caller steps up to the parent.
        if (previousIndex < 0) {
           return null;
        }
        return children.get(previousIndex);
    }

    @Override
    public void reset() {
        // After this call, goToNextDifference restarts from the root and goToPreviousDifference
        // restarts from the last difference.
        fCurrentDifference = null;
    }

    @Override
    public void setCurrentDifference(final TwoSourceDifference<LightweightNode> difference) {
        Validate.notNull(difference);
        // The difference is not checked against the set. Later moves find its position through the
        // parents of its snippets.
        fCurrentDifference = difference;
    }
}
