/*
 * Adapts a JTree to CellViewerCustomizer, keyed by displayed row number. getCellPainter rebuilds
 * the tree renderer's component for that row, and shouldShowCellViewer checks its preferred size
 * against the row bounds and visible rectangle through CellViewer.shouldShow.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;

public class DefaultTreeCellViewerCustomizer implements CellViewerCustomizer<Integer> {
    private final JTree fTree;

    public DefaultTreeCellViewerCustomizer(final JTree tree) {
        fTree = tree;
    }

    public Component getCellPainter(final Integer item) {
        // getPathForRow returns null for a row outside the currently displayed rows, so item must
        // be a shown row.
        final Object nodeObj = fTree.getPathForRow(item.intValue()).getLastPathComponent();
        // Selection and expansion come from the tree's row state, the leaf flag from the model;
        // focus is passed as false.
        return fTree.getCellRenderer().getTreeCellRendererComponent(fTree, nodeObj, fTree.isRowSelected(item.intValue()),
                                                                    fTree.isExpanded(item.intValue()), fTree.getModel().isLeaf(nodeObj), item.intValue(), false);
    }

    public Dimension getCellViewerOffset(final Integer item) {
        return new Dimension(0, 0);
    }

    public boolean shouldShowCellViewer(final Integer item) {
        final Rectangle vr = fTree.getVisibleRect();
        // getRowBounds gives the bounds of the node's rendered area in that row.
        final Rectangle ir = fTree.getRowBounds(item.intValue());
        final Component rendComp = getCellPainter(item);
        return CellViewer.shouldShow(vr, ir, rendComp.getPreferredSize(),
                                     rendComp instanceof JLabel ? ((JLabel) rendComp).getHorizontalAlignment() : SwingConstants.LEFT);
    }

    /**
     * Whether the cell viewer should be constrained to the height of the cell.
     * @return true if constrained to cell height, false otherwise.
     */
    public boolean constrainViewerToCellHeight() {
        return true;
    }
}
