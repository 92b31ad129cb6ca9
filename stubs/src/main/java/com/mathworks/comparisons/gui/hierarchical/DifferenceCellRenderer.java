/*
 * Stand-in for the host comparison tool's difference cell renderer
 * (com.mathworks.comparisons.gui.hierarchical.DifferenceCellRenderer): a table cell renderer whose
 * cell values are differences, rendered by the subclass.
 */
package com.mathworks.comparisons.gui.hierarchical;

import com.mathworks.comparisons.difference.Difference;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class DifferenceCellRenderer<S, T extends Difference<S>> implements TableCellRenderer {

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                   boolean hasFocus, int row, int column) {
        return getDifferenceRendererComponent(table, (T) value, selected, hasFocus, row, column);
    }

    protected abstract Component getDifferenceRendererComponent(JTable table, T difference, boolean selected,
                                                                boolean hasFocus, int row, int column);
}
