/*
 * Stand-in for the host comparison tool's decorating cell renderer
 * (com.mathworks.comparisons.gui.hierarchical.table.DifferenceCellRenderer): the given renderer draws
 * the cell, whose value is a difference, and the subclass decorates what it drew.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.difference.Difference;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class DifferenceCellRenderer<S, T extends Difference<S>> implements TableCellRenderer {
    private final TableCellRenderer fRenderer;

    protected DifferenceCellRenderer(TableCellRenderer renderer) {
        fRenderer = renderer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                   boolean hasFocus, int row, int column) {
        Component rendered = fRenderer.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
        if (!(rendered instanceof JComponent) || !decorates((T) value, row, column)) {
            return rendered;
        }
        return decorateCellRendererComponent((JComponent) rendered, (T) value);
    }

    /** Whether the cell of this difference is decorated: every cell here. */
    boolean decorates(T difference, int row, int column) {
        return true;
    }

    protected abstract Component decorateCellRendererComponent(JComponent renderedComponent, T difference);
}
