/*
 * Paints every truth table cell with one reused, centered, monospaced JTextField. A focused cell
 * gets a 2-pixel black border. Selected cells take the table's selection colours; other cells get
 * a background chosen by shadeMode, where shaded cells use the table background darkened by
 * SHADE_RATIO, plus a tooltip that depends on whether the cell is in the last row.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

class TrueFalseCellRenderer implements TableCellRenderer{
    public static final int NO_SHADE = 0;
    public static final int ALTERNATE_SHADE = 1;
    public static final int SHADE_ON_FOCUS = 2;
    
    /**
     * Each RGB channel is multiplied by this and truncated; for example, 255 becomes 244.8 and
     * then 244.
     */
    private static final float SHADE_RATIO = 0.96F; 
    
    /**
     * The same component is returned for every cell, so a property set for one cell stays until a
     * later call overwrites it.
     */
    private JTextField textArea = new JTextField();
    private Color shadedBackground;
    private int shadeMode;
    
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    /**
     *  constructor for the table cell renderer component
     *
     */
    public TrueFalseCellRenderer(){
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setHorizontalAlignment(JTextField.CENTER);
        // Alternating column shading is the default.
        shadeMode = ALTERNATE_SHADE; 
    }
    public void setShadeMode(int val){
        // Any value other than the three constants is ignored, leaving the current mode in place.
        switch(val){
            case NO_SHADE:
            case ALTERNATE_SHADE:
            case SHADE_ON_FOCUS:
                shadeMode = val;
                break;
            default:
                break;
        }
    }
    
    public Component getTableCellRendererComponent(JTable table,
                Object value,
		boolean isSelected,
		boolean hasFocus, 
		int row, 
		int column){
        
	    	if(hasFocus){
	            textArea.setBorder(new LineBorder(Color.black,2));
                }
		else{
	            textArea.setBorder(new LineBorder(Color.black,0));
                }

                if(isSelected){
	            textArea.setForeground(table.getSelectionForeground());
	            textArea.setBackground(table.getSelectionBackground());
                }
	        else {
	            Color back = table.getBackground();

                    int nr = (int) (   back.getRed()   * SHADE_RATIO);
                    int ng = (int) (   back.getGreen() * SHADE_RATIO);
                    int nb = (int) (   back.getBlue()  * SHADE_RATIO);
                    Color newBack = new Color(nr, ng, nb);
	            switch(shadeMode){
	            	case NO_SHADE:
	            		textArea.setBackground(table.getBackground());
	                    	break;
	            	case SHADE_ON_FOCUS:
	            		// Shades the whole column being edited; with no edit in progress,
	            		// getEditingColumn returns -1, so no column matches.
	            		if(column == table.getEditingColumn()){
	            			textArea.setBackground(newBack);
                                } 
	                    	else{
	            			textArea.setBackground(table.getBackground());
	                    	}
	                        break;
	            	case ALTERNATE_SHADE:
	            	default:
                            // Even columns 0, 2, 4 get the darker background and odd columns keep
                            // the table's own.
                            if(column%2 > 0){
				textArea.setBackground(table.getBackground());
                            }
	                    else{
				textArea.setBackground(newBack);
	                    }
	         
			}
                        
                        // The last row (index getRowCount()-1) gets the action tooltip and all
                        // other rows the true/false tooltip.
                        if(table.getRowCount()==(row+1)){
                            textArea.setToolTipText(res.getString("truthTable.ActionToolTip"));
                        }
                        else
                            textArea.setToolTipText(res.getString("truthTable.TrueFalseToolTip"));
                        
	                textArea.setForeground(table.getForeground());
                }
                
	        // value must be a String or the cast throws.
	        textArea.setText((String)value);
                return textArea;
    }
    

}
