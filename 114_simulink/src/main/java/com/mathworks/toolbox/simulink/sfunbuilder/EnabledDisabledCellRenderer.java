/*
 * Paints table cells with one reused monospaced JTextField and greys out cells that should look
 * uneditable. Each call first sets the text, a 1-pixel border on the focused cell (0 otherwise),
 * and the table's normal or selection colours. It then applies two column rules. Column 3 is
 * blanked and greyed when column 1 of the row reads "1-D". The column given to the constructor is
 * drawn read-only on grey, with a 2-pixel border when selected or focused. Editability and opacity
 * are not reset on every call, so they can carry over from the previously painted cell.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

class EnabledDisabledCellRenderer implements TableCellRenderer {
    private JTextField textArea;
    /**
     * -1 matches no column index, so the no-argument constructor leaves every column free of the
     * disabled-column styling.
     */
    private int fDisabledCol = -1; 
    
    public EnabledDisabledCellRenderer(int i){
        this.fDisabledCol = i;
        textArea = new JTextField();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }
    
    public EnabledDisabledCellRenderer(){
        textArea = new JTextField();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }    
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        textArea.setText((String)value);              
            
        if (hasFocus){
            textArea.setBorder(new LineBorder(Color.black,1));    
        }
        else { 
            textArea.setBorder(new LineBorder(Color.black,0));
        }
                

        if (isSelected) {
            textArea.setBackground(table.getSelectionBackground());
        } else {
            textArea.setBackground(table.getBackground());
            textArea.setForeground(table.getForeground());
            
        }
        
        if(column == 3) {
            // Column 1 must hold a non-null String here, or the cast or equalsIgnoreCase throws.
            String temp = (String) table.getValueAt(row, 1);
            if (temp.equalsIgnoreCase("1-D")) {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
                // The text is cleared so that a "1-D" row shows an empty column 3 whatever value
                // the model stores there.
                textArea.setText("");
                // A selected greyed cell still takes the selection background, so the selection
                // stays visible.
                if (isSelected)
                    textArea.setBackground(table.getSelectionBackground());
                else {
                    textArea.setBackground(Color.lightGray);
                    textArea.setOpaque(true);           
                }
            }
            else if(temp.equalsIgnoreCase("2-D")) { 
            // The white and selection colours set here are always overwritten by the branch below.
            // A selected "2-D" cell ends up non-opaque, so its background is not painted; an
            // unselected one gets the table background, opaque.
            textArea.setBackground(Color.white);
            textArea.setOpaque(true);
            textArea.setBackground(table.getSelectionBackground());
            if (isSelected) { 
                textArea.setBackground(Color.white);
                textArea.setOpaque(false);
            }
            else {
                textArea.setBackground(table.getBackground());
                textArea.setOpaque(true);
            }
            textArea.setEditable(true);
            }
        }
        // The disabled column always ends light grey. Only the border shows selection or focus: 2
        // pixels when either is set, 0 otherwise.
        if(fDisabledCol==column) {
            textArea.setEditable(false);
            textArea.setBackground(Color.white);
            textArea.setSelectionColor(Color.lightGray);
            textArea.setOpaque(true);
            if ( (! isSelected) && (! hasFocus)) {
                textArea.setBackground(Color.lightGray);
                textArea.setBorder(new LineBorder(Color.black,0));
            }
            else {
                textArea.setBackground(Color.lightGray);
                textArea.setBorder(new LineBorder(Color.black,2));
                
            }
            
        }
        
       // The table is validated on every cell paint.
       table.validate();
       return textArea;                
    }
    
}//End of class
