package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class TruthTableColumnHeaderRenderer extends JLabel implements TableCellRenderer {
	
	/**
	 * -1 matches no column index, so no header is red until setColumnColor is called.
	 */
	int column_to_color;
	private ResourceBundle res;
	
	//Does the actual rendering of the table header
	TruthTableColumnHeaderRenderer () {
		column_to_color = -1;
		// Loaded once. A missing bundle throws MissingResourceException when the renderer is
		// constructed.
		res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
        // A JLabel is transparent by default, so without this the background set below would not
        // be painted.
        this.setOpaque(true);
        this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	//Returns the component to display the header for a single column.
	//The column_to_color column is drawn in red.
	public Component getTableCellRendererComponent (  JTable table, Object value ,
			boolean isSelected, boolean hasFocus,  int row, int column ) {
		JTableHeader header = table.getTableHeader();   
		if (column != column_to_color) 
            this.setForeground(header.getForeground());
		else
			this.setForeground(Color.red);
        this.setBackground(header.getBackground());
        this.setFont(header.getFont()); 

        //get the data contents of the last row to create a tooltip
        //for the bottom row
        if(column != 0 && column != 1) {
            // Relies on the table having at least one row. With none, the row index would be -1.
            Object last_row = table.getValueAt(table.getRowCount()-1,column);
            if(last_row != null)
                this.setToolTipText(last_row.toString());
            else
                this.setToolTipText(res.getString("truthTable.ColumnHeaderEmptyToolTip"));
        }
        else
            this.setToolTipText(null);
		// The header value is cast to String.
		this.setText((String)value);
		return this;
	}
	
	//Sets the column that gets rendered with the color.
	public void setColumnColor(int col) {
		column_to_color = col;
	}
}
