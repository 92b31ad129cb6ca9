package com.mathworks.mlwidgets.importtool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Responsible for collapsing and expanding columns in the text table header
 */
class TextHeaderMouseAdapter extends HeaderMouseAdapter {

    private TextTableHeaderRenderer fHeaderRenderer;
    private JTableHeader fTableHeader;

    /**
     * -1 means no column was clicked last.
     */
    private int fLastColumnHeaderClick = -1;
    
    // Marks the size of the region at the px where a resizing operation can occur on the column's boundary in px
    private static int RESIZE_REGION_SIZE = 2;

    private static final Cursor fResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
    private static final Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor fTextCursor = new Cursor(Cursor.TEXT_CURSOR);

    /**
     * Stores the colum where the mouse down occured
     */
    private int fMouseDownColumn = -1;


    TextHeaderMouseAdapter(JTableHeader hdr, TextTableHeaderRenderer hdrRenderer) {
        super(hdr, hdrRenderer);
        fHeaderRenderer = hdrRenderer;
        fTableHeader = hdr;
    }

    /**
     * The purpose of this method is to ensure that the editing text field in the header will be committed
     * even if the table header is no longer visible (ex. if the table format is row and the table is scrolled down)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (fHeaderRenderer.isHeaderEditing())
            fHeaderRenderer.fireEditingStopped();

        // Release cancels an open cell edit, whereas mousePressed commits it.
        if (fTableHeader.getTable().isEditing() &&
            fTableHeader.getTable().getCellEditor() != null) {
            fTableHeader.getTable().getCellEditor().cancelCellEditing();
        }

        super.mouseReleased(e);

        Point p = e.getPoint();
        int colIndex = fTableHeader.columnAtPoint(p);

        if (colIndex < 0)
            return;

        Rectangle rect = fTableHeader.getHeaderRect(colIndex);

        TextTable textTable = null;
        if (fTableHeader.getTable() instanceof TextTable)
            textTable = (TextTable) fTableHeader.getTable();

        // Press and release must land on the same column. A drag that ends in another column only
        // clears the pending press. If the press was in the ruler or used another button, the
        // pending column is -1, so nothing toggles.
        if (colIndex != fMouseDownColumn) {
            fMouseDownColumn = -1;
            return;
        }

        Object value = fTableHeader.getTable().getColumnModel().getColumn(colIndex).getHeaderValue();
        Rectangle dataTypeHitBox = fHeaderRenderer.getDataTypeDropDownBounds(colIndex, value);

        // If the text table is present, the width of the text area in the table's header
        // may have been expanded to accommodate the width of the column area in the table grid.
        // Need to increment the x-position of the hotspot by the difference between the current
        // column's -x- coordinate in the table and its -x- coordinate in the table header.
        if (textTable != null) {
            Point columnPoint = textTable.getColumnPoint(colIndex);
            dataTypeHitBox.x += columnPoint.x;
            dataTypeHitBox.y += columnPoint.y;
        }

        if (dataTypeHitBox.contains(p)) {
            // A drop-down click on a column that is not expanded expands it first.
            if (textTable != null && textTable.getCurrentlyExpandedColumn() != colIndex)
                textTable.expandAndCollapseFixedWidthColumns(colIndex);

            if (fTableHeader.getDefaultRenderer() instanceof TextTableHeaderRenderer) {
                
                // If the hit box for the data type selection button at the header of the
                // row/column currently being expanded is pressed, don't switch to a different column
                if (((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).getLastItemListColumn() == colIndex) {
                    ((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).hideListItemPopup();
                    textTable.collapseAllFixedWidthColumns();
                }
                else {
                    ((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).showListItemPopup(colIndex, textTable.getTargetType());
                }
            }
        }
        // Check if the mouse click happened in the data type/variable name area of the table.
        // If not, then turn collapse all column expansion.
        // This is to ensure the column variable name can be changed by first expanding the
        // column and then clicking into the variable name area for further editing
        else {
            if (fTableHeader.getDefaultRenderer()instanceof TextTableHeaderRenderer) {
                ((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).hideListItemPopup();
            }

            // A click outside the drop-down expands a collapsed column. On the already expanded
            // column, it collapses only when the point is not editable, so the name can still be
            // edited after expanding.
            if (textTable != null && textTable.getCurrentlyExpandedColumn() != colIndex) {
                textTable.expandAndCollapseFixedWidthColumns(colIndex);
            }
            else if (textTable != null) {
                if (!fHeaderRenderer.isEditableAtPoint(new Point(p.x - rect.x, p.y - rect.y), colIndex, value)) {
                    textTable.collapseAllFixedWidthColumns();
                    // Resetting the last click means that after a collapse, two fresh clicks are
                    // needed before the name editor opens.
                    fLastColumnHeaderClick = -1;
                }
            }
        }

        fMouseDownColumn = -1;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        fHeaderRenderer.fireEditingStopped();

        if (fTableHeader.getTable().isEditing() &&
            fTableHeader.getTable().getCellEditor() != null) {
            fTableHeader.getTable().getCellEditor().stopCellEditing();
        }

        super.mousePressed(e);

        Point p = e.getPoint();

        // Determine whether or not the mouse down occured in the ruler area.  If it didn't cancel the mouse
        // edit so the user doesn't accidently drop a column boundary when the header gets collapsed
        if (!isRulerRegion(p) && e.getButton() == MouseEvent.BUTTON1)
            fMouseDownColumn = fTableHeader.columnAtPoint(p);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int lastColumnIndex = fHeaderRenderer.getHoverColumn();
        Point p = e.getPoint();

        int colIndex = fTableHeader.columnAtPoint(p);

        if (colIndex >= 0) {
            Object value = fTableHeader.getTable().getColumnModel().getColumn(colIndex).getHeaderValue();
            if (value instanceof TextTableHeaderRenderer.TextImportDataHeader) {
                String toolTip = null;
                if (((TextTable)fTableHeader.getTable()).showColumnHeaderVariableWarning(colIndex)) {
                    // warningPosition holds the inclusive start and end x of the warning icon,
                    // relative to the column.
                    int[] warningPosition = fHeaderRenderer.calculateWarningIconHorizontalPosition(
                                                                fTableHeader.getColumnModel().
                                                                getColumn(colIndex).getWidth(),
                                                                ((VariableHeaderRenderer.ImportDataHeader) value).getName());

                    if (p.x - fTableHeader.getHeaderRect(colIndex).x >= warningPosition[0] &&
                        p.x - fTableHeader.getHeaderRect(colIndex).x <= warningPosition[1]) {
                        toolTip = ImportToolUtils.getResourceString("variablewarn.tooltip");
                    }
                }

                // This is the default tooltip, "name [datatype:target]". The target falls back to
                // the text type when the column has no parse rule.
                if (toolTip == null) {
                    TextTableHeaderRenderer.TextImportDataHeader dataHeader = (TextTableHeaderRenderer.TextImportDataHeader)value;
                    String targetTypeString = ImportToolUtils.getResourceString("datatypes.text");
                    String dataTypeString = ImportToolUtils.getResourceString("datatypes.datatype");

                    if (dataHeader.getParseRule() != null) {
                        targetTypeString = dataHeader.getParseRule().getParseTargetType();
                    }

                    toolTip = dataHeader.getName() + " [" + dataTypeString + ":" + targetTypeString + "]";
                }

                fTableHeader.setToolTipText(toolTip);
            }

            // Cleared first so the drop-down hover goes away once the pointer leaves the hit box.
            fHeaderRenderer.setDataTypeHoverColumn( -1);

            Rectangle dataTypeHitBox = fHeaderRenderer.getDataTypeDropDownBounds(colIndex, value);

            // The width of the text area in the table's header may have been expanded by the column area in it's grid.  Need to increment
            // the x-position of the hotspot by the difference between the current column's -x- coordinate in the table and it's -x- coordinate
            // in the table header.
            dataTypeHitBox.x += ( (TextTable)fTableHeader.getTable()).getColumnPoint(colIndex).x;

            // Check if the cursor is over the data type editor area.  If so, mark it as hovered and show its tooltip
            if (dataTypeHitBox.contains(p)) {
                fHeaderRenderer.setDataTypeHoverColumn(colIndex);
                // This replaces the variable tooltip while over the drop-down. The name editor
                // tooltip below replaces it again.
                fTableHeader.setToolTipText(ImportToolUtils.getResourceString("datatypes.tooltip"));
            }
        }
        else {
            fHeaderRenderer.setDataTypeHoverColumn( -1);
        }

        if (colIndex >= 0) {
            Rectangle rect = fTableHeader.getHeaderRect(colIndex);
            Rectangle varNameEditBounds = fHeaderRenderer.getVarNameEditorBounds(colIndex, fTableHeader.getTable().getColumnModel().getColumn(colIndex).getHeaderValue());

            // If the cursor is in the variable name editor area, then set the appropriate cursor
            if (varNameEditBounds.contains(new Point(p.x - rect.x + 5, p.y - rect.y)) &&
                varNameEditBounds.contains(new Point(p.x - rect.x - 5, p.y - rect.y))) {
                fTableHeader.setCursor(fTextCursor);
                fTableHeader.setToolTipText(ImportToolUtils.getResourceString("variablename.editcolumn.tooltip"));
            }
            else if ( (p.x - rect.x <= RESIZE_REGION_SIZE && colIndex > 0) || p.x - rect.x >= rect.width - RESIZE_REGION_SIZE)
                fTableHeader.setCursor(fResizeCursor);
            else
                fTableHeader.setCursor(fDefaultCursor);

            // if the point is not in the column edit variable name area of the header, make the column index -1 so that
            // the code below will turn off hover
            if (!varNameEditBounds.contains(new Point(p.x - rect.x, p.y - rect.y))) {
                // Outside the name editor area the hover is cleared. The comparison below then
                // repaints only when the hover column actually changed.
                colIndex = -1;
            }
        }
        else {
            fTableHeader.setCursor(fDefaultCursor);
        }

        if (colIndex == lastColumnIndex)
            return;

        fHeaderRenderer.setHoverColumn(colIndex);

        // update the new column
        Rectangle rect = fTableHeader.getHeaderRect(colIndex);

        fTableHeader.repaint(rect);

        // update the previous column...
        rect = fTableHeader.getHeaderRect(lastColumnIndex);

        fTableHeader.repaint(rect);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        fTableHeader.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        fHeaderRenderer.setDataTypeHoverColumn( -1);

        // Set the cursor back to the default
        fTableHeader.setCursor(null);

        // remember the previous column before clearing the hover state
        int colIndex = fHeaderRenderer.getHoverColumn();

        // The hover column is read before clearing so its old area can be repainted.
        fHeaderRenderer.setHoverColumn( -1);
        fHeaderRenderer.setDataTypeHoverColumn( -1);

        // update the previous column
        if (colIndex < 0)
            return;

        Rectangle rect = fTableHeader.getHeaderRect(colIndex);

        fTableHeader.repaint(rect);
    }


    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // Popup triggers and non-left clicks return before the last clicked column is updated.
        if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
            return;

        Point p = e.getPoint();

        int colIndex = fTableHeader.columnAtPoint(p);

        if (colIndex < 0)
            return;

        Rectangle rect = fTableHeader.getHeaderRect(colIndex);

        TextTable textTable = null;
        if (fTableHeader.getTable() instanceof TextTable)
            textTable = (TextTable) fTableHeader.getTable();

        // isRulerRegion and isEditableAtPoint receive a point relative to the clicked column's
        // header rectangle.
        p.x -= rect.x;
        p.y -= rect.y;

        // Editing starts only on a second left click in the column clicked last. The first click
        // just records the column at the end of this method.
        if (!isRulerRegion(p) && colIndex == fLastColumnHeaderClick &&
            fHeaderRenderer.isEditableAtPoint(p, colIndex, fTableHeader.getTable().getColumnModel().getColumn(colIndex).getHeaderValue())) {

            if (fTableHeader.getDefaultRenderer() instanceof TextTableHeaderRenderer) {
                ((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).hideListItemPopup();
            }

            // The header name editor opens only for targets other than cell array, string array or
            // matrix. The popup is hidden either way.
            boolean cellTarget = (textTable.getTargetType().isCellArray() ||
                                  textTable.getTargetType().isStringArray() ||
                                  textTable.getTargetType().isMatrix());

            if (!cellTarget)
                fHeaderRenderer.editColumnHeaderCellAt(fTableHeader.getTable(), colIndex);
        }
        fLastColumnHeaderClick = colIndex;
    }

    boolean isRulerRegion(Point p) {
        int rulerLength = ((TextTableHeaderRenderer)fTableHeader.getDefaultRenderer()).getRulerLabelHeight();

        // The ruler is the bottom strip of the header. With a height of 60 and a ruler of 20, y
        // from 41 upward counts.
        return p.y > fTableHeader.getHeight() - rulerLength;
    }
}
