package com.mathworks.toolbox.control.tableclasses;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.mathworks.mwswing.MJTable;

/**
 * A table whose cells may be merged: where its model is an AttributiveCellTableModel, a merged
 * block is painted, hit and edited as its top left cell.
 */
public class MultiSpanCellTable extends MJTable {
    public MultiSpanCellTable(TableModel model) {
        super(model);
        init();
    }

    /** A table whose columns, made from each model it is given, go into the given column model. */
    public MultiSpanCellTable(TableColumnModel columnModel) {
        super(null, columnModel);
        setAutoCreateColumnsFromModel(true);
        init();
    }

    private void init() {
        setUI(new MultiSpanCellTableUI());
        getTableHeader().setReorderingAllowed(false);
        setCellSelectionEnabled(true);
    }

    private CellSpan spans() {
        return getModel() instanceof AttributiveCellTableModel
                ? ((AttributiveCellTableModel) getModel()).getCellAttribute() : null;
    }

    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        CellSpan spans = spans();
        if (spans == null || row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount())
            return super.getCellRect(row, column, includeSpacing);
        int modelColumn = convertColumnIndexToModel(column);
        int[] anchor = spans.getAnchor(row, modelColumn);
        int[] span = spans.getSpan(anchor[0], anchor[1]);
        int viewColumn = convertColumnIndexToView(anchor[1]);
        Rectangle r = super.getCellRect(anchor[0], viewColumn, includeSpacing);
        for (int i = 1; i < span[0]; i++)
            r.height += getRowHeight(anchor[0] + i);
        for (int i = 1; i < span[1] && viewColumn + i < getColumnCount(); i++)
            r.width += getColumnModel().getColumn(viewColumn + i).getWidth();
        return r;
    }

    public int rowAtPoint(Point p) {
        int row = super.rowAtPoint(p);
        int column = super.columnAtPoint(p);
        CellSpan spans = spans();
        if (spans == null || row < 0 || column < 0)
            return row;
        return spans.getAnchor(row, convertColumnIndexToModel(column))[0];
    }

    public int columnAtPoint(Point p) {
        int row = super.rowAtPoint(p);
        int column = super.columnAtPoint(p);
        CellSpan spans = spans();
        if (spans == null || row < 0 || column < 0)
            return column;
        return convertColumnIndexToView(spans.getAnchor(row, convertColumnIndexToModel(column))[1]);
    }

    private class MultiSpanCellTableUI extends BasicTableUI {
        public void paint(Graphics g, JComponent c) {
            CellSpan spans = spans();
            if (spans == null) {
                super.paint(g, c);
                return;
            }
            Rectangle clip = g.getClipBounds();
            for (int row = 0; row < getRowCount(); row++) {
                for (int column = 0; column < getColumnCount(); column++) {
                    if (!spans.isVisible(row, convertColumnIndexToModel(column)))
                        continue;
                    Rectangle r = getCellRect(row, column, true);
                    if (clip != null && !r.intersects(clip))
                        continue;
                    g.setColor(getGridColor());
                    g.drawRect(r.x - 1, r.y - 1, r.width, r.height);
                    if (isEditing() && getEditingRow() == row && getEditingColumn() == column) {
                        Component editor = getEditorComponent();
                        editor.setBounds(r);
                        editor.validate();
                    } else {
                        TableCellRenderer renderer = getCellRenderer(row, column);
                        Component comp = prepareRenderer(renderer, row, column);
                        rendererPane.paintComponent(g, comp, table, r.x, r.y, r.width - 1, r.height - 1, true);
                    }
                }
            }
            rendererPane.removeAll();
        }
    }
}
