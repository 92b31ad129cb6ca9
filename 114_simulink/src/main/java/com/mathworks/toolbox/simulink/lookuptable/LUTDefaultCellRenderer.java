/*
 * Renders every table cell with this one shared centered label, framed by the look and feel's
 * table-header cell border.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class LUTDefaultCellRenderer extends MJLabel implements TableCellRenderer {
    
    public LUTDefaultCellRenderer() {}
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setHorizontalAlignment(SwingConstants.CENTER);
        // A null cell value is displayed as 0.
        setText((value != null) ? value.toString() : "0");
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
