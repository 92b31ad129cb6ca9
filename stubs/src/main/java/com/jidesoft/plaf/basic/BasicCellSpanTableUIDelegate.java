package com.jidesoft.plaf.basic;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.plaf.TableUIDelegate;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.plaf.basic.BasicCellSpanTableUIDelegate, which no registry serves
 * (jide-oss on Maven Central lacks it). Called members only, written from the grouping table's
 * calls: paints the rows in the clip: each cell, or the block a span covers, once, then the grid.
 */
public class BasicCellSpanTableUIDelegate implements TableUIDelegate {
    protected JTable table;
    protected CellRendererPane rendererPane;

    public BasicCellSpanTableUIDelegate(JTable table, CellRendererPane rendererPane) {
        this.table = table;
        this.rendererPane = rendererPane;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, table.getWidth(), table.getHeight());
        }
        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
            return;
        }
        int rMin = Math.max(0, table.rowAtPoint(new Point(0, clip.y)));
        int rMax = table.rowAtPoint(new Point(0, clip.y + clip.height - 1));
        if (rMax < 0) {
            rMax = table.getRowCount() - 1;
        }
        for (int row = rMin; row <= rMax; row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                CellSpan span = table instanceof CellSpanTable ? ((CellSpanTable) table).getCellSpanAt(row, column) : null;
                if (span != null && (span.getRow() != row || span.getColumn() != column)) {
                    continue; // covered by the span's first cell
                }
                Rectangle cellRect = table.getCellRect(row, column, false);
                if (cellRect.intersects(clip)) {
                    paintCell(g, cellRect, row, column);
                }
            }
        }
        paintGrid(g, rMin, rMax);
        rendererPane.removeAll();
    }

    public void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            Component editor = table.getEditorComponent();
            if (editor != null) {
                editor.setBounds(cellRect);
                editor.validate();
            }
            return;
        }
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        Component component = table.prepareRenderer(renderer, row, column);
        rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    private void paintGrid(Graphics g, int rMin, int rMax) {
        g.setColor(table.getGridColor());
        for (int row = rMin; row <= rMax; row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                Rectangle rect = table.getCellRect(row, column, true);
                if (table.getShowHorizontalLines()) {
                    g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
                }
                if (table.getShowVerticalLines()) {
                    g.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
                }
            }
        }
    }

    /** Paints the cells of the column being dragged in the header, moved by the drag distance. */
    protected void paintSpanDraggedArea(Graphics g, int rMin, int rMax, javax.swing.table.TableColumn draggedColumn,
                                        int distance) {
        int column = -1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnModel().getColumn(i) == draggedColumn) {
                column = i;
            }
        }
        if (column < 0) {
            return;
        }
        for (int row = rMin; row <= rMax; row++) {
            Rectangle rect = table.getCellRect(row, column, false);
            rect.x += distance;
            g.setColor(table.getBackground());
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            paintCell(g, rect, row, column);
        }
    }
}
