/*
 * Draws a table cell as a closed combo box showing the cell value; LUTDimensionSelectorTable uses
 * it for its index row. One instance serves every cell, so each call empties the item list and
 * adds only the current value. The value "All" takes the table's background, and a null value
 * leaves the box empty.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer class that shows a table cell value as a combo box.
 *
 */
public class LUTIndexCellRenderer extends MJComboBox implements TableCellRenderer {
    
    public LUTIndexCellRenderer() {
        super();      
        DefaultListCellRenderer dlr = new DefaultListCellRenderer();
        dlr.setHorizontalAlignment(DefaultListCellRenderer.CENTER);
        setRenderer(dlr);
    }

    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        removeAllItems();
        if (value != null){
            addItem( value );
            if (value.toString().equals(String.valueOf("All"))){
                setBackground(table.getBackground());
            } else{
                setEnabled(true);
            }
        }     
        return this;
    }
}
