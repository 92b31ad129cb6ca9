package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.TreeModelUtils;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Keeps two trees in step: expanding, collapsing or selecting a node in one tree is mirrored onto
 * the node's partner in the other tree, found through the difference set.
 */
public class LinkedTreeBehaviour {

    private final Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> fDifferencesRetriever;

    public LinkedTreeBehaviour(Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> differencesRetriever) {
        fDifferencesRetriever = differencesRetriever;
    }

    /**
     * Sets the two input trees to be linked. When linking is active, changes (such
     * as expansion and collapse) in one tree will be automatically applied to the
     * other.
     */
    public void linkTrees(DeltaMJTree<?> leftTree, DeltaMJTree<?> rightTree) {
        // Each tree gets listeners aimed at the other. Both directions are registered, so a
        // mirrored change fires the partner tree's listener as well.
        leftTree.addTreeExpansionListener(new LinkedExpansionListener(rightTree));
        rightTree.addTreeExpansionListener(new LinkedExpansionListener(leftTree));
        leftTree.addTreeSelectionListener(new LinkedSelectionListener(leftTree, rightTree));
        rightTree.addTreeSelectionListener(new LinkedSelectionListener(rightTree, leftTree));
    }

    /**
     * Finds the {@link TreePath} on the input {@link JTree} that matches the input
     * {@link TreePath}.
     *
     * @param otherTree the {@link JTree} on which to find the matching {@link TreePath}
     * @param originalPath the {@link TreePath} for which to search
     * @return the {@link TreePath} on the input {@link JTree} with node matching that found
     *         on the input {@link TreePath}
     */
    private TreePath getPartnerPath(JTree otherTree, TreePath originalPath) {
        if (originalPath == null || otherTree == null) {
            return null;
        }
        // The last path component must be a LightweightNode. Its partner is whichever snippet of
        // its difference is non-null and not equal to it. If both sides differ, the later side in
        // Side.values() wins. If neither does, the result is null.
        final LightweightNode originalNode = (LightweightNode) originalPath.getLastPathComponent();
        final TwoSourceDifference<LightweightNode> diff = fDifferencesRetriever.get().getDifferenceForSnippet(originalNode);
        LightweightNode node = null;
        for (final Side side : Side.values()) {
            final LightweightNode currentNode = diff.getSnippet(side);
            if (currentNode != null && !currentNode.equals(originalNode)) {
                node = currentNode;
            }
        }

        if (node == null) {
            return null;
        }
        // The path is built from the partner node itself.
        return TreeModelUtils.getTreePathForNode(node);
    }

    private class LinkedExpansionListener implements TreeExpansionListener {
        private final JTree fPartnerTree;

        protected LinkedExpansionListener(JTree partnerTree) {
            fPartnerTree = partnerTree;
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            if (fPartnerTree == null) {
                return;
            }
            final TreePath p = getPartnerPath(fPartnerTree, event.getPath());
            fPartnerTree.expandPath(p);
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            if (fPartnerTree == null) {
                return;
            }
            final TreePath p = getPartnerPath(fPartnerTree, event.getPath());
            fPartnerTree.collapsePath(p);
        }

    }

    private class LinkedSelectionListener implements TreeSelectionListener {

        private final DeltaMJTree<?> fTree;
        private final DeltaMJTree<?> fPartnerTree;

        protected LinkedSelectionListener(DeltaMJTree<?> tree, DeltaMJTree<?> partnerTree) {
            fTree = tree;
            fPartnerTree = partnerTree;
        }

        @Override
        public void valueChanged(TreeSelectionEvent event) {
            // A null lead path (selection cleared) is ignored, so clearing one tree never clears
            // the other.
            final TreePath originalPath = event.getNewLeadSelectionPath();
            if (originalPath == null) {
                return;
            }
            // Order matters: the partner row is made visible first so it has bounds, this tree is
            // scrolled before the positions are measured, and selection comes last.
            final TreePath p = getPartnerPath(fPartnerTree, originalPath);
            if (!fPartnerTree.isVisible(p)) {
                fPartnerTree.makeVisible(p);
            }

            // scroll current tree so that originally selected path is visible
            fTree.scrollPathToVisible(originalPath);

            // then line the partner tree up with it
            scrollToMatch(p, originalPath);

            // The check stops the ping-pong: selecting in the partner fires its own listener back
            // at this tree, where the original path is already selected.
            if (!fPartnerTree.isPathSelected(p)) {
                fPartnerTree.setSelectionPath(p);
            }
        }

        /**
         * Scrolls the partner so its row sits at the same offset from the top of the view as the
         * original row. Example: row y=200 in a view starting at 150 gives deltaY 50. Partner row
         * y=300 in a view starting at 280 gives 20. 50 >= 20, so the target is 300-200+150=250,
         * and the partner's view top moves to 250, leaving the row 50 below it.
         */
        private void scrollToMatch(final TreePath p, TreePath originalPath) {
            if (p == null) {
                // if node not found at all, there's nothing we can do
                return;
            }
            final Rectangle rowBounds = fTree.getPathBounds(originalPath);
            final Rectangle visibleRect = fTree.getVisibleRect();
            final Rectangle partnerRowBounds = fPartnerTree.getPathBounds(p);
            final Rectangle partnerVisibleRect = fPartnerTree.getVisibleRect();
            if (rowBounds == null || visibleRect == null || partnerRowBounds == null || partnerVisibleRect == null) {
                // if not all neccessary data is available to calculate correct position for partner node,
                // then we can't do anything
                return;
            }

            /*
             * Row bounds may not exactly match one another, so we try to line things up the
             *   best we can: match the position in the "main" tree, and if the
             *   corresponding partner row is too high or low, scroll it so that it's at the top / bottom
             *   of the visible rectangle as appropriate
             */
            final int deltaY = (rowBounds.y - visibleRect.y);
            final int partnerDeltaY = (partnerRowBounds.y - partnerVisibleRect.y);
            final boolean fTreeOnTop = (deltaY >= partnerDeltaY);


            int partnerRelativeY;
            if (fTreeOnTop) {
                partnerRelativeY = partnerRowBounds.y - rowBounds.y + visibleRect.y;
            }
            else {
                // Example: deltaY 20 (row 200, view 180, height 100) and partner row 300 with view
                // 200. The target is 180+100-200+300=380. Scrolling 380 into view puts it at the
                // bottom, so the view is 280..380 and the row is again 20 from the top.
                partnerRelativeY = visibleRect.y + visibleRect.height - rowBounds.y + partnerRowBounds.y;
            }

            partnerRelativeY = Math.max(0, partnerRelativeY);
            // A zero-size rectangle makes the tree scroll only as far as needed, so the target
            // point lands on the top or bottom edge of the view.
            fPartnerTree.scrollRectToVisible(new Rectangle(new Point(rowBounds.x, partnerRelativeY)));
        }

    }

}
