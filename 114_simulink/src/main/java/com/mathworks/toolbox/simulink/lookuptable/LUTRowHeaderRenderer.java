package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer class for row header cells, drawn with the table header border.
 * This is an extention of JLabel that implements the TableCellRenderer
 * interface.
 *
 */
public class LUTRowHeaderRenderer extends MJLabel implements TableCellRenderer {
    

    // Constructors
    public LUTRowHeaderRenderer() {
        super();
        setOpaque(true);
        // Uses the table header border so cells look like headers.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(MJLabel.CENTER);
    }
    
    public LUTRowHeaderRenderer(int horizontalAlignment) {
        this();
        setHorizontalAlignment(horizontalAlignment);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
    int row, int column) {
        // A null value shows as blank.
        setText( (value ==null) ? "" : value.toString() );
        return this;
    }
    
}
