/*
 * Adapts a JList to CellViewerCustomizer, keyed by row index. getCellPainter asks the list's own
 * renderer for that row's component, and shouldShowCellViewer compares that component's preferred
 * size with the row bounds and the visible rectangle through CellViewer.shouldShow.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class DefaultListCellViewerCustomizer implements CellViewerCustomizer<Integer> {
    private final JList fList;

    public DefaultListCellViewerCustomizer(final JList list) {
        fList = list;
    }
    public Component getCellPainter(Integer item) {
        // The final false tells the renderer the cell has no focus, so the copy shows selection
        // state without a focus border.
        return fList.getCellRenderer().getListCellRendererComponent(fList,
            fList.getModel().getElementAt(item), item, fList.isSelectedIndex(item), false);
    }

    public Dimension getCellViewerOffset(Integer item) {
        return new Dimension(0, 0);
    }

    public boolean shouldShowCellViewer(Integer item) {
        final Rectangle vr = fList.getVisibleRect();
        final Rectangle ir = fList.getCellBounds(item, item);
        final Component rendComp = getCellPainter(item);
        // Only a JLabel renderer reports a horizontal alignment here; any other component is
        // treated as left-aligned.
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
