/*
 * Renders a table cell as blue underlined HTML text, with selection colors when the row is
 * selected. The cell's accessible name is set to the text between the first and last double quote,
 * or to the full text otherwise.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BlockPathRenderer extends JPanel implements TableCellRenderer{


	public MJLabel fLabel = new MJLabel();
	
	public BlockPathRenderer(){
		super(new GridLayout(1,1));
		this.add(fLabel);
    }
    
    public Component getTableCellRendererComponent(	JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row, int column )
    {
    	String text;
        
        if(value!=null){
	        text = "<html><u>" + (value.toString()) + "</html>";
	    	String a11y = value.toString();
	    	// With 'x "a/b" y', start is 3 and end is 7, giving "a/b"; with no quotes, start 0
	    	// exceeds end -1, so the full text stays.
	    	int start = 1 + a11y.indexOf('"');
	    	int end = a11y.lastIndexOf('"');
	    	
	    	if (start < end )
	    		a11y = a11y.substring(start, end);
	    	
	    	this.getAccessibleContext().setAccessibleName(a11y);
			
		}else{
	    	text = "";
	    	this.getAccessibleContext().setAccessibleName("");
		}
		
		fLabel.setText(text);
			
		if(PlatformInfo.isWindows() && SystemColor.controlDkShadow.getRGB() == Color.white.getRGB()){
			this.setBackground(SystemColor.controlDkShadow);
		}		
		
		// Set the background color
		if (isSelected){
			this.setBackground(SystemColor.textHighlight);
			fLabel.setForeground(SystemColor.textHighlightText);
		}else{
			// When not selected, Windows uses the system text background and other platforms use
			// white.
			if(PlatformInfo.isWindows())
				// on windows use the system text background color
				this.setBackground(SystemColor.text);
			else 
				this.setBackground(Color.white);
			fLabel.setForeground(Color.blue);
		}
        return this;
 	}
}
