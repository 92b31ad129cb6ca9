/*
 * Adapts a JTable to CellViewerCustomizer, keyed by a TableCell holding view row and column.
 * getCellPainter reproduces the table's own rendering of that cell, and shouldShowCellViewer
 * measures the rendered component's preferred size against the cell rectangle and the visible area
 * through CellViewer.shouldShow.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DefaultTableCellViewerCustomizer implements CellViewerCustomizer<TableCell> {
    private final JTable fTable;

    public DefaultTableCellViewerCustomizer(final JTable table) {
        fTable = table;
    }

    public Component getCellPainter(TableCell item) {
        // The TableCell column is a view index; the column model maps it to the model column, so
        // if view column 0 shows model column 2, data is read from column 2.
        final int columnSeenByModel = fTable.getColumnModel().getColumn(item.getColumn()).getModelIndex();
        // The renderer is looked up with view indices, while the value's row goes through
        // convertRowIndexToModel so a sorted or filtered table still reads the right row.
        return fTable.getCellRenderer(item.getRow(), item.getColumn())
                     .getTableCellRendererComponent(fTable,
                                                    fTable.getModel().getValueAt(fTable.convertRowIndexToModel(item.getRow()), columnSeenByModel),
                                                    fTable.isCellSelected(item.getRow(), item.getColumn()), false,
                                                    item.getRow(), item.getColumn());
    }

    public Dimension getCellViewerOffset(TableCell item) {
        return new Dimension(0, 0);
    }

    public boolean shouldShowCellViewer(TableCell item) {
        final Rectangle vr = fTable.getVisibleRect();
        // Passing false leaves out intercell spacing, so the preferred size is compared with the
        // cell's inner area.
        final Rectangle ir = fTable.getCellRect(item.getRow(), item.getColumn(), false);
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
