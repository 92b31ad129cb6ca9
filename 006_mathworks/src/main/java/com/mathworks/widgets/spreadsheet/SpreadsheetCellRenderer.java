/*
 * Draws spreadsheet cells. It formats the value, picks the foreground and background from the
 * selection state and whether the cell is the anchor, lets a SpreadsheetTable override the
 * background per cell, right-aligns numbers and draws a one-pixel border on the sides where the
 * selection boundary meets the cell. Colors come from a SpreadsheetColor created lazily for the
 * first table rendered and unregistered by cleanup.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.awt.Color;
import java.awt.Component;
import java.text.Format;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class enables complex rendering of a cell based on the row
 * and column of the cell.
 */
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer {
    /**
     * May be null; it is passed as is to SpreadsheetUtils.getFormattedObject.
     */
    private Format fFormat;
    private SpreadsheetColor fSpreadsheetColor = null;

    /**
     * Initialize the cell renderer without a format.
     */
    public SpreadsheetCellRenderer() {
        this(null);
    }

    public SpreadsheetCellRenderer(final Format format) {
        super();
        fFormat = format;
    }

    /**
     * Create a spreadsheet-specific Color instance that provides Java plaf
     * colors.
     */
    private void initSpreadsheetColor(final JTable table) {
        if (fSpreadsheetColor == null) {
            fSpreadsheetColor = new SpreadsheetColor(table);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    /**
     * Destroy the shared spreadsheet Color instance's color interests.
     * Setting the instance to null allows it to be garbage-collected.
     */
    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        fSpreadsheetColor = null;
    }

    /**
     * De-allocate all non-controller elements briefly composed here.
     */
    public void cleanup() {
        cleanupSpreadsheetColor();
    }

    /**
     * A SpreadsheetColor provides the colors and the border used to
     * highlight selected cells.
     */
    public Component getTableCellRendererComponent(final JTable table, final Object objValue, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        initSpreadsheetColor(table);
        // The superclass receives the formatted value, so the displayed text is formatted.
        // DefaultTableCellRenderer returns itself, so comp and this are the same component, and
        // the color calls below replace the colors the superclass just set.
        final JComponent comp = (
                                    (JComponent)super.getTableCellRendererComponent(table, SpreadsheetUtils.getFormattedObject(objValue, fFormat),
                                            isSelected, hasFocus, row, column));
        boolean isAnchorCell = false;
        if (isSelected) {
            // The anchor cell is the one whose row is the row anchor and whose column is the
            // column anchor; this is checked only for selected cells. Example: with anchors at row
            // 2 and column 3, a selected (2,3) gets anchor colors, while (2,4) and an unselected
            // (2,3) do not.
            int rowIsAnchor = table.getSelectionModel().getAnchorSelectionIndex() == row ? 1 : 0;
            int colIsAnchor = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column ? 1 : 0;
            isAnchorCell = (rowIsAnchor != 0) && (colIsAnchor != 0);
        }
        setForeground(fSpreadsheetColor.getCellForeground(isSelected, isAnchorCell));
        setBackground(fSpreadsheetColor.getCellBackground(isSelected, isAnchorCell));
        if (table instanceof SpreadsheetTable) {
            // A non-null per-cell color from SpreadsheetTable replaces the selection background
            // computed just above.
            Color uncolored = ((SpreadsheetTable)table).getBackgroundColorAt(row, column);
            if (uncolored != null) {
                this.setBackground(uncolored);
            }
        }

        // Alignment is decided on the raw value, not the formatted one. Number and ComplexScalar
        // values align right; everything else, null included, aligns left.
        if (((objValue instanceof Number) || (objValue instanceof ComplexScalar))) {
            this.setHorizontalAlignment(RIGHT);
        } else {
            this.setHorizontalAlignment(LEFT);
        }
        // A SpreadsheetTable that is the primary focus owner gets the primary selection border;
        // any other table, a plain JTable included, gets the secondary one. The unselected
        // background serves as the gap color for XOR painting.
        int isFocusOwner =
            (table instanceof SpreadsheetTable
             && ((SpreadsheetTable)table).isPrimaryFocusOwner()) ? 1 : 0;
        comp.setBorder(new SpreadsheetCellBorder(isFocusOwner != 0 ? fSpreadsheetColor.getSelectionBorder() :
                                                 fSpreadsheetColor.getSecondarySelectionBorder(),
                                                 fSpreadsheetColor.getCellUnselectedBackground(),
                                                 /** top    */
                                                 isBorderSideNeeded(table, row, column, 1, isSelected),
                                                 /** left   */
                                                 isBorderSideNeeded(table, row, column, 2, isSelected),
                                                 /** bottom */
                                                 isBorderSideNeeded(table, row, column, 3, isSelected),
                                                 /** right  */
                                                 isBorderSideNeeded(table, row, column, 4, isSelected)));
        return comp;
    }

    private static boolean isBorderSideNeeded(final JTable table, final int r, final int c,
            final int index, final boolean isSelected) {
        // A side is drawn when the selection's inner edge meets it. On Mac the outer edge also
        // counts, through selectionEdgeExtAbutsCellEdge; elsewhere only the inner edge does.
        // Indices 1 to 4 are top, left, bottom, right.
        return SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, r, c, index, isSelected) ? true :
               PlatformInfo.isMacintosh() ? SpreadsheetUtils.selectionEdgeExtAbutsCellEdge(table, r, c, index, isSelected) :
               false;
    }
}
