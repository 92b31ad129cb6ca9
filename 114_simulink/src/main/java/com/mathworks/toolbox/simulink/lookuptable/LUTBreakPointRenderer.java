package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <Code>LUTBreakPointRenderer</Code> is used when rendering a break point cell.
 * It renders the break point row and column centered in bold italic, and the
 * rest of the cells right justified.  It uses the
 * <code>LUTBreakPointBorder</code> to draw a border between the break points
 * and the table data.
 * 
 */
public class LUTBreakPointRenderer extends DefaultTableCellRenderer {

	private static JTextField sTextField;

	public LUTBreakPointRenderer() {
		// Each new renderer replaces this shared field.
		sTextField = new JTextField();
	}

	/**
	 * Returns this <code>LUTBreakPointRenderer</code> object.
	 * 
	 * @param table
	 *            the current JTable
	 * @param value
	 *            the value assigned in the current cell
	 * @param isSelected
	 *            true if the current cell is selected; false, otherwise
	 * @param hasFocus
	 *            true if the current cell has focus; false, otherwise
	 * @param row
	 *            the specific row number
	 * @param column
	 *            the specific column number
	 * @return the current object
	 * @see javax.swing.table.DefaultTableCellRenderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    
	    // Get the rendered component set to default 
		Component cellRendererComponent = super.getTableCellRendererComponent(table,
	    													value == null ? "" : value.toString(),
	    													isSelected, hasFocus, row, column);

	   // set the back ground color to be white for a non-selected cell
	   if (!isSelected) {
	       // Unselected cells are always painted white, whatever background the table has.
	       cellRendererComponent.setBackground(Color.white);
	   }
	    
	    // Use a Label Border to create the border on the right side of the cell
	   if(column == 1 && row != 0)
	        ((JComponent) cellRendererComponent).setBorder(new LUTBreakPointBorder(Color.black, 2, 1));
	    // Use a Label Border to create the border on the bottom side of the cell
	   else if(row == 0 && column != 1)
	       ((JComponent) cellRendererComponent).setBorder(new LUTBreakPointBorder(Color.black, 4,2));
	    else if(row == 0 && column == 1)
	        ((JComponent) cellRendererComponent).setBorder(new LUTBreakPointBorder(Color.black, 2,3));

	   // The following block determines how the first row and the first column
	   // should be rendered
	   if ((table.getColumnCount() >= 3 && (row == 0 || column == 1))
	            ||(table.getColumnCount() < 3 && column == 0)) {
	       ((JLabel) cellRendererComponent).setHorizontalAlignment(SwingConstants.CENTER);
	       // The superclass resets the font from the table on every call, so the extra point does
	       // not accumulate. With at least 3 columns, row 0 and column 1 are styled this way; with
	       // fewer, only column 0 is.
	       cellRendererComponent.setFont( new Font(cellRendererComponent.getFont().getName(),Font.BOLD | Font.ITALIC,cellRendererComponent.getFont().getSize()+1));
	    } else {
	       ((JLabel) cellRendererComponent).setHorizontalAlignment(SwingConstants.RIGHT);
	       
	    }
	    // Row 0 and column 1 replace the border set by the superclass, including its focus border.
	    // The cell in row 0, column 1 gets the diagonal (mode 3), the rest of column 1 a right
	    // double line (mode 1), and the rest of row 0 a bottom double line (mode 2).
	    return cellRendererComponent;
	}
}
