package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Shows the Type cell of the mask parameters table as a combo box of the parameter types. */
class TypeCellRenderer extends MJComboBox implements TableCellRenderer {

    public TypeCellRenderer(String[] types) {
        super(types);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setSelectedItem(value);
        return this;
    }
}
