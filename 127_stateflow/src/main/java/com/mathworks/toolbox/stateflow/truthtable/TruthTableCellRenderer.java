package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A scroll pane wrapping a text area, so cells draw wrapped multi-line text the same way the
 * editor shows it.
 */
class TruthTableCellRenderer extends JScrollPane implements TableCellRenderer {
	
	private JTextArea textArea;
	/**
	 * Enables the header-colored cells in the last row.
	 */
	private boolean render;
	
	//Does the actual rendering of the cell.
	//A text area wrapped in a scroll pane
	public TruthTableCellRenderer(boolean render) {
		this.render = render;
		textArea = new JTextArea();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);	
		getViewport().add(textArea);
		
		//zero-width line border on the scroll pane
        this.setBorder(new LineBorder(Color.black, 0));
	}
	
	public Component getTableCellRendererComponent (  JTable table, Object value ,
			boolean isSelected, boolean hasFocus,  int row, int column ) {
		if (hasFocus) {
           	// The 2-pixel border on the focused cell matches the border of the editor's text area.
           	textArea.setBorder(new LineBorder(Color.black, 2));
		} else {
           	textArea.setBorder(new LineBorder(Color.black, 0));
		}    
		if (isSelected) {
			//Color both the scroll pane and the text area.
			this.setForeground(table.getSelectionForeground());
			this.setBackground(table.getSelectionBackground());
			textArea.setForeground(table.getSelectionForeground());
			textArea.setBackground(table.getSelectionBackground());
		} else {
			this.setForeground(table.getForeground());
			this.setBackground(table.getBackground());
			textArea.setForeground(table.getForeground());
			textArea.setBackground(table.getBackground());
            // Use the header background for the first three columns
            // of the last row.
            if(table.getRowCount() == row+1 && column<3 && render) {
                this.setBackground(table.getTableHeader().getBackground());
                textArea.setBackground(table.getTableHeader().getBackground());
            }
		}
		// The value is cast to String, so a non-String cell value throws ClassCastException.
		textArea.setText((String) value);
        // A zero-width border, so the scroll pane draws no edge around the cell.
        this.setBorder(new LineBorder(Color.lightGray,0));
		return this;
	}
	
	//Returns the text area wrapped with the scroll pane.
	public Object getCellRendererText() {
		return textArea;
	}

}
