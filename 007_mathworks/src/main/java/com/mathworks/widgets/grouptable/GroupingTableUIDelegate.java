/*
 * Paints a grouping table whose cells may span several rows or columns. paint works out the row
 * and column range under the clip. paintSpanCells then paints each span or plain cell once through
 * paintCell, and paintSpanGrid draws grid lines over them, leaving out lines inside spans.
 * paintCell gives the column's grouping renderer the cell rectangle, row object and column before
 * rendering and clears them afterwards, so the renderer holds them only for one paint. If the
 * table is not a CellSpanTable, or spanning is off, the base delegate paints.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.plaf.basic.BasicCellSpanTableUIDelegate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class GroupingTableUIDelegate<T> extends BasicCellSpanTableUIDelegate
{
    ////////////////////////////////////////////////////////////////
    ///
    /// Constructor
    ///
    ////////////////////////////////////////////////////////////////

    GroupingTableUIDelegate(final JTable table_, final CellRendererPane rendererPane_)
    {
        super(table_, rendererPane_);
    }

    public void paintCell(final Graphics g_,
                          final Rectangle cellRect_,
                          final int row_,
                          final int column_)
    {
        // A cell under edit is skipped only when its rectangle equals the editor's rectangle,
        // since the editor component covers exactly that area; if the span rectangle differs, the
        // cell is still painted.
        if (table.isEditing() && table.getEditingRow() == row_ && table.getEditingColumn() == column_) {
            Rectangle componentBound = ((JideTable)(Object) table).getEditorCellRect(row_, column_);
            if (cellRect_ != null && cellRect_.equals(componentBound)) {
                return;
            }
        }

        // This test comes after the editing test, which already allows a null rectangle; with no
        // rectangle there is nowhere to paint.
        if (cellRect_ == null) {
            return;
        }

        final TableCellRenderer renderer = table.getCellRenderer(row_, column_);
        if (renderer == null) {
            return;
        }

        // The renderer that receives the rectangle is the one set on the TableColumn, found by
        // column index. It must be a GroupingTableCellRenderer: any other type makes the cast
        // throw ClassCastException, and null fails at setCellRect.
        final GroupingTable<T> groupingTable = getGroupingTable();
        final GroupingTableRow<T> rowObject = groupingTable.getRowAt(row_);
        final TableColumnModel tableColumnModel = groupingTable.getColumnModel();
        final TableColumn tableColumn = tableColumnModel.getColumn(column_);
        final TableCellRenderer tableCellRenderer = tableColumn.getCellRenderer();
        final GroupingTableCellRenderer<T> groupingTableRenderer = castToGroupingTableCellRenderer(tableCellRenderer);

        // The rectangle is set before prepareRenderer, so it is already in place when the
        // component is configured. When called from paintSpanCells, row_ and column_ are a span's
        // anchor cell.
        groupingTableRenderer.setCellRect(groupingTable, rowObject, column_, cellRect_);

        final Component component = table.prepareRenderer(renderer, row_, column_);

        // Painting can fail with a NoClassDefFoundError; such a cell is skipped.
        try {
            rendererPane.paintComponent(g_, component, table, cellRect_.x, cellRect_.y, cellRect_.width, cellRect_.height, true);
        } catch (NoClassDefFoundError ex) {
        }

        // A JideTable gets its renderer component back once painting is done.
        if (table instanceof JideTable) {
            ((JideTable)(Object) table).releaseRendererComponent(renderer, row_, column_, component);
        }

        // Resetting to nulls means no cell state stays in the renderer between paints; each
        // paintCell sets it again.
        groupingTableRenderer.setCellRect(null, null, 0, null);
    }

    private GroupingTableCellRenderer<T> castToGroupingTableCellRenderer(final TableCellRenderer tableCellRenderer)
    {
        return (GroupingTableCellRenderer<T>) tableCellRenderer;
    }

    private GroupingTable<T> getGroupingTable()
    {
        return (GroupingTable<T>) table;
    }

    @Override
    public void paint(final Graphics g_, final JComponent c_)
    {
        if (!(table instanceof CellSpanTable)) {
            super.paint(g_, c_);
            return;
        }

        final CellSpanTable spanTable  = (CellSpanTable)(Object) table;
        final TableModel spanModel = spanTable.getSpanModel();

        if (spanModel instanceof SpanModel && ((SpanModel) spanModel).isCellSpanOn()) {
            final Rectangle clipBounds = g_.getClipBounds();
            final Rectangle bounds = table.getBounds();
            // getBounds is in parent coordinates; setting x and y to zero puts it in the table's
            // own coordinates, the same space as the clip.
            bounds.x = bounds.y = 0;

            // With no rows, no columns, or a clip outside the table, nothing is painted, not even
            // by the base delegate.
            if (table.getRowCount() <= 0 || table.getColumnCount() <= 0
                || !bounds.intersects(clipBounds)) {
                return;
            }

            Point upperLeft = clipBounds.getLocation();
            // The lower-right point is the last pixel inside the clip. For example, a clip at x=0
            // with width 100 gives x=99, which falls in the last visible column rather than the
            // one after it.
            Point lowerRight = new Point(clipBounds.x + clipBounds.width - 1,
                                         clipBounds.y + clipBounds.height - 1);

            int rMin = spanTable.originalRowAtPoint(upperLeft);
            int rMax = spanTable.originalRowAtPoint(lowerRight);
            // -1 means the point lies outside every row. The start then falls back to row 0 and
            // the end to the last row, as when the clip reaches below the last row.
            if (rMin == -1) {
                rMin = 0;
            }
            if (rMax == -1) {
                rMax = spanTable.getRowCount() - 1;
            }

            // In right-to-left orientation the corners used for the column range are swapped.
            boolean ltr = spanTable.getComponentOrientation().isLeftToRight();
            int cMin = spanTable.originalColumnAtPoint(ltr ? upperLeft : lowerRight);
            int cMax = spanTable.originalColumnAtPoint(ltr ? lowerRight : upperLeft);
            if (cMin == -1) {
                cMin = 0;
            }
            if (cMax == -1) {
                cMax = spanTable.getColumnCount() - 1;
            }

            // Cells are painted before the grid, so grid lines end up on top of cell content.
            paintSpanCells(g_, rMin, rMax, cMin, cMax);
            paintSpanGrid(g_, rMin, rMax, cMin, cMax);
        } else {
            super.paint(g_, c_);
        }
    }

    private void paintSpanGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        // get the bounds of this area we will be drawing on
        final CellSpanTable spanTable = (CellSpanTable)(Object)table;
        // The area to redraw runs from the first cell's rectangle to the last cell's rectangle,
        // spacing included; the grid walks it from its corner.
        Rectangle minCell = spanTable.originalGetCellRect(rMin, cMin, true);
        Rectangle maxCell = spanTable.originalGetCellRect(rMax, cMax, true);
        Rectangle damagedArea = minCell.union(maxCell);

        boolean leftToRight = spanTable.getComponentOrientation().isLeftToRight();

        g.setColor(spanTable.getGridColor());
        if (spanTable.getShowVerticalLines()) {
            int x, y, column, row;
            final TableColumnModel cm = spanTable.getColumnModel();
            // In left-to-right order, x moves right by each column's width, and the line is drawn
            // at x-1, the right edge of that column.
            if (leftToRight) { // for left to right
                x = damagedArea.x;
                for (column = cMin; column <= cMax; column++) {
                    y = damagedArea.y;
                    x += cm.getColumn(column).getWidth();

                    for (row = rMin; row <= rMax; row++) {
                        CellSpan cellSpan = spanTable.getCellSpanAt(row, column);
                        boolean b;
                        if (cellSpan == null) {
                            b = true;
                        } else { // we will not draw when the cell is span and not at the extreme right
                            int column0 = cellSpan.getColumn();
                            // The span's last column is capped at the model's last column index,
                            // so a span that runs past the column count ends at the last real
                            // column.
                            int maxColumnInSpan = Math.min(column0 + cellSpan.getColumnSpan() - 1, cm.getColumnCount() - 1);
                            final int backupColumn = column;
                            b = (column == maxColumnInSpan);
                            // A line inside a span is still drawn when every later column of the
                            // span has zero width, because this column is then the span's visible
                            // right edge. Example: span over columns 2 to 4, with columns 3 and 4
                            // at width 0. At column 2 the scan skips 3 and 4 and stops at 5, which
                            // is above 4, so the line is drawn.
                            if (!b) {
                                // check if there are columns with width = 0.
                                for (column++; column <= maxColumnInSpan && cm.getColumn(column).getWidth() == 0; column++);
                                b = column > maxColumnInSpan;
                            }
                            // The loop variable was moved by the scan, so it is restored before
                            // the row loop and the outer column loop go on.
                            column = backupColumn;
                        }

                        final int rh = spanTable.getRowHeight(row);
                        if (b) {
                            g.drawLine(x - 1, y, x - 1, y + rh - 1);
                        }
                        y += rh;
                    }
                }
            }
            else {
                // In right-to-left order, x starts at the right edge of the area and moves left by
                // each column's width. The loop stops before cMax.
                x = damagedArea.x + damagedArea.width;
                for (column = cMin; column < cMax; column++) {
                    y = damagedArea.y;
                    final TableColumn column1 = cm.getColumn(column);
                    x -= column1.getWidth();

                    for (row = rMin; row <= rMax; row++) {
                        CellSpan cellSpan = spanTable.getCellSpanAt(row, column);

                        boolean b;
                        if (cellSpan == null) // this cell is not a spanning cell
                        {
                            b = true;
                        } else {
                            // we will not draw when the cell is span and not at the extreme right
                            int column0 = cellSpan.getColumn();
                            // Here a line is drawn only at the span's last column, as given by its
                            // declared span.
                            b = column == column0 + cellSpan.getColumnSpan() - 1;
                        }

                        final int rh = spanTable.getRowHeight(row);
                        if (b) {
                            g.drawLine(x - 1, y, x - 1, y + rh - 1);
                        }
                        y += rh;
                    }
                }
            }
        }

        g.setColor(spanTable.getGridColor());
        if (spanTable.getShowHorizontalLines()) {
            int row, column;
            int x, y = damagedArea.y;
            for (row = rMin; row <= rMax; row++) {
                x = leftToRight ? damagedArea.x : damagedArea.x + damagedArea.width;
                // y moves past the row before drawing, so each horizontal line sits on the row's
                // bottom pixel, at y-1.
                y += spanTable.getRowHeight(row);

                // A grid colour set for the row overrides the table's grid colour for that row's
                // lines only.
                final Color gridColor = spanTable.getGridColor(row);
                if (gridColor != null) {
                    g.setColor(gridColor);
                }
                else {
                    g.setColor(spanTable.getGridColor());
                }

                for (column = cMin; column <= cMax; column++) {
                    final CellSpan cellSpan = spanTable.getCellSpanAt(row, column);
                    boolean b;
                    if (cellSpan == null) { // this cell is not a spanning cell
                        b = true;
                    }
                    else { // we will not draw when the cell is span and not at the bottom
                        int row0 = cellSpan.getRow();
                        // Inside a vertical span, a line is drawn only under its last row.
                        b = row == (row0 + cellSpan.getRowSpan() - 1);
                    }
                    final TableColumn col = spanTable.getColumnModel().getColumn(column);
                    int cw = col.getWidth();

                    if (b) {
                        // In right-to-left order the segment runs leftward from x, and x then
                        // moves left by the column width.
                        if (leftToRight)
                            g.drawLine(x, y - 1, x + cw - 1, y - 1);
                        else
                            g.drawLine(x, y - 1, x - cw - 1, y - 1);
                    }

                    if (leftToRight)
                        x += cw;
                    else
                        x -= cw;
                }
            }
        }
    }

    /**
     * Holds the anchor positions of cells and spans already painted in the current paintSpanCells
     * pass. A span covering many cells in the clip is therefore painted only once.
     */
    private Set<Cell> _paintedCell = new HashSet<Cell>();

    /**
     * A value key for a row and column, used only as a member of _paintedCell.
     */
    private class Cell<U>
    {
        int row, column;

        Cell(int r, int c)
        {
            this.row = r;
            this.column = c;
        }

        @Override
        public int hashCode()
        {
            // Hash is 29 times row plus column; for example, row 1 and column 2 give 31.
            int result = row;
            result = 29 * result + column;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof Cell) {
                final Cell<U> pt = castToCell(obj);
                return row == pt.row && column == pt.column;
            }
            // Any object that is not a Cell reaches Object.equals, which compares identity and so
            // returns false here.
            return super.equals(obj);
        }

        private Cell<U> castToCell(final Object object)
        {
            return (Cell<U>) object;
        }
    }

    private void addPaintedCell(Cell cell)
    {
        _paintedCell.add(cell);
    }

    private boolean isCellPainted(Cell cell)
    {
        return _paintedCell.contains(cell);
    }

    private void paintSpanCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        int row, column;
        final JTableHeader header = table.getTableHeader();
        // The column being dragged in the header is skipped in the loops and painted last by
        // paintSpanDraggedArea.
        final TableColumn draggedColumn = (header == null) ? null
                                                           : header.getDraggedColumn();

        final TableColumnModel cm = table.getColumnModel();
        final CellSpanTable spanTable = (CellSpanTable)(Object)table;
        final SpanModel spanModel = (SpanModel)((CellSpanTable)(Object) table).getSpanModel();

        // Clearing at the start keeps a previous paint from suppressing cells in this one.
        _paintedCell.clear();

        if (table.getComponentOrientation().isLeftToRight()) {
            for (row = rMin; row <= rMax; row++) {
                for (column = cMin; column <= cMax; column++) {
                    final CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                    if (cellSpan != null) { // this cell is a spanning cell
                        int row0 = cellSpan.getRow();
                        int column0 = cellSpan.getColumn();

                        Cell c = new Cell(row0, column0);

                        if (isCellPainted(c))
                            continue;

                        // A span is painted from the first visited cell in its anchor row or its
                        // anchor column, each clamped to the clipped range.
                        if ((Math.max(row0, rMin) == row) || (Math.max(column0, cMin) == column)) {
                            // The rectangle is taken at the visited position, while paintCell is
                            // passed the anchor row0 and column0.
                            Rectangle rect = table.getCellRect(row, column, false);
                            final TableColumn aColumn = cm.getColumn(column);

                            // A skipped dragged column is not recorded as painted, so a later cell
                            // of the same span in another column can still paint it.
                            if (aColumn == draggedColumn)
                                continue;

                            paintCell(g, rect, row0, column0);
                            addPaintedCell(c);
                        }
                    }
                    else { // this cell is not a spanning cell
                        final Rectangle rect = table.getCellRect(row, column, false);
                        final TableColumn aColumn = cm.getColumn(column);

                        if (aColumn == draggedColumn)
                            continue;
                        Cell c = new Cell(row, column);
                        if (isCellPainted(c))
                            continue;
                        paintCell(g, rect, row, column);
                        addPaintedCell(c);
                    }
                }
            }
        }
        else {
            // This branch runs the same loops as the left-to-right branch; rows and columns are
            // visited by index in both orientations.
            for (row = rMin; row <= rMax; row++) {
                for (column = cMin; column <= cMax; column++) {
                    final CellSpan cellSpan = spanTable.getCellSpanAt(spanModel, row, column);
                    if (cellSpan != null) { // this cell is a spanning cell
                        int row0 = cellSpan.getRow();
                        int column0 = cellSpan.getColumn();
                        Cell c = new Cell(row0, column0);
                        if (isCellPainted(c))
                            continue;

                        if ((Math.max(row0, rMin) == row) || (Math.max(column0, cMin) == column)) {
                            final Rectangle rect = table.getCellRect(row, column, false);
                            final TableColumn aColumn = cm.getColumn(column);

                            if (aColumn == draggedColumn)
                                continue;

                            paintCell(g, rect, row0, column0);
                            addPaintedCell(c);
                        }
                    }
                    else { // this cell is not a spanning cell
                        final Rectangle rect = table.getCellRect(row, column, false);
                        final TableColumn aColumn = cm.getColumn(column);

                        if (aColumn == draggedColumn) {
                            continue;
                        }
                        Cell c = new Cell(row, column);
                        if (isCellPainted(c)) {
                            continue;
                        }
                        paintCell(g, rect, row, column);
                        addPaintedCell(c);
                    }
                }
            }
        }

        // The dragged column is painted after all other cells, so it appears above them.
        if (draggedColumn != null)
            paintSpanDraggedArea(g, rMin, rMax, draggedColumn, header
                .getDraggedDistance());

        // Remove any renderers that may be left in the rendererPane.
        rendererPane.removeAll();
    }
}
