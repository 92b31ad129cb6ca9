/*
 * Stand-in for the host comparison tool's table cell layer that fades what shows as deleted
 * (com.mathworks.comparisons.gui.hierarchical.table.DeletionFadingCellRenderer): the cell of a difference
 * that the test calls deleted gets a grey text.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Predicate;

public class DeletionFadingCellRenderer implements TableCellRenderer {
    private static final Color FADED = Color.GRAY;

    private final TableCellRenderer fRenderer;
    private final Predicate fIsDeletion;

    public DeletionFadingCellRenderer(TableCellRenderer renderer, Predicate<?> isDeletion) {
        fRenderer = renderer;
        fIsDeletion = isDeletion;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
                                                   int row, int column) {
        Component component = fRenderer.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
        if (value != null && fIsDeletion.evaluate(value)) {
            component.setForeground(FADED);
        }
        return component;
    }
}
