/*
 * Stand-in for the host comparison tool's user action cell of a merge table
 * (com.mathworks.comparisons.gui.hierarchical.useraction.UserActionCellRenderer): a conflict's
 * "Resolved" box.
 */
package com.mathworks.comparisons.gui.hierarchical.useraction;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class UserActionCellRenderer implements TableCellRenderer {
    private final JCheckBox fBox = new JCheckBox("Resolved");

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                                                   int row, int column) {
        UserActionStateFactory.State state = (UserActionStateFactory.State) value;
        if (state == null || !state.isConflict()) {
            return new JLabel();
        }
        fBox.setSelected(state.isResolved());
        return fBox;
    }
}
