/*
 * Stand-in for the host comparison tool's editor of a merge table's user action cell
 * (com.mathworks.comparisons.gui.hierarchical.useraction.UserActionCellEditor): ticking a conflict's
 * "Resolved" box marks it resolved, clearing it opens the conflict again.
 */
package com.mathworks.comparisons.gui.hierarchical.useraction;

import com.mathworks.comparisons.main.ComparisonServiceSet;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class UserActionCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final JCheckBox fBox = new JCheckBox("Resolved");
    private UserActionStateFactory.State fState;

    public UserActionCellEditor(ComparisonServiceSet serviceSet) {
        fBox.addActionListener(event -> {
            fState.toggle();
            fireEditingStopped();
        });
    }

    @Override
    public Object getCellEditorValue() {
        return fState;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        fState = (UserActionStateFactory.State) value;
        if (fState == null || !fState.isConflict()) {
            return new JLabel();
        }
        fBox.setSelected(fState.isResolved());
        return fBox;
    }
}
