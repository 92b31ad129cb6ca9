package com.mathworks.toolbox.simulink.buseditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** 
 * Centered table cell renderer class.
 */
class CenterCellRenderer extends DefaultTableCellRenderer {

    /**  Constructor, centering the output text.*/
    public CenterCellRenderer() {
        super();
        // Centers the text for the dimension and sample time columns.
        setHorizontalAlignment(SwingConstants.CENTER);
    }
            
    /**
     * Return the renderered component based upon the cell's value.
     * @param table The associated table.
     * @param value The cell's value.
     * @param isSelected Whether the cell is selected.
     * @param hasFocus Whether the cell has focus.
     * @param row The row to check.
     * @param column The column to check.
     * @return The renderered component.
     */
    public Component getTableCellRendererComponent(JTable table,
                   Object value, boolean isSelected, boolean hasFocus, 
                   int row, int column) {

        Component component = super.getTableCellRendererComponent(table, value,
                                               isSelected, hasFocus, row, column);
        // The enabled state follows model editability, so read-only cells would be drawn greyed.
        if ( ((table.getModel().isCellEditable(row, column)))) component.setEnabled(true);
        else  component.setEnabled(false);

        return component;
    }
}
