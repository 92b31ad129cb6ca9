/*
 * Draws the same scaling-mode rules as the fixed-point editor. Column 1 decides whether columns 2,
 * 4, 5 and 6 look editable or greyed, using one reused monospaced JTextField. Each call sets the
 * text, a 1-pixel border on the focused cell (0 otherwise), and the table's selection or normal
 * colours. It then applies the column rules and validates the table before returning the field.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

class FixPtCellRenderer implements TableCellRenderer {
    
    /**
     * One field is shared by every cell this renderer paints, so each call must set every property
     * a cell depends on.
     */
    private JTextField textArea;
    public FixPtCellRenderer(){
        textArea = new JTextField();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be a String (or null), or this cast throws.
        textArea.setText((String)value);      
        if (hasFocus){
            textArea.setBorder(new LineBorder(Color.black,1));    
        }
        else 
            textArea.setBorder(new LineBorder(Color.black,0));
        
        if (isSelected) {
            textArea.setBackground(table.getSelectionBackground());
        } else {
            // The foreground is reset only for unselected cells, so a selected cell keeps the
            // foreground from the previous call.
            textArea.setBackground(table.getBackground());
            textArea.setForeground(table.getForeground());
            
        }
        // Column 2 accepts either fixed-point scaling mode; anything else greys it.
        if(column==2) {
            String temp = (String) table.getValueAt(row, 1);
            if (temp.equalsIgnoreCase("Fixed-point: binary point scaling") || 
                temp.equalsIgnoreCase("Fixed-point: slope and bias scaling")){
                textArea.setEditable(true);
                textArea.setOpaque(false);
            }
            else {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
                // A greyed but selected cell shows the selection background, so the row highlight
                // is not lost.
                if(isSelected)
                    textArea.setBackground(table.getSelectionBackground());
                else {
                    textArea.setBackground(Color.lightGray);
                    textArea.setOpaque(true);           
                }
                
            }
        }
        // Column 4 looks editable only for "Fixed-point: binary point scaling".
        if(column==4) {
            String temp = (String) table.getValueAt(row, 1);
            if(temp.equalsIgnoreCase("Fixed-point: binary point scaling")) {
                
                textArea.setEditable(true);
                textArea.setOpaque(false);
            }
            else {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
                if(isSelected)
                    textArea.setBackground(table.getSelectionBackground());
                else {
                    textArea.setBackground(Color.lightGray);
                    textArea.setOpaque(true);           
                }            
            }
        }
        // Columns 5 and 6 look editable only for "Fixed-point: slope and bias scaling".
        if(column==5 || column==6) {
            String temp = (String) table.getValueAt(row, 1);
            if(temp.equalsIgnoreCase("Fixed-point: slope and bias scaling")) {
                
                textArea.setEditable(true);
                textArea.setOpaque(false);
            }
            else {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
                if(isSelected)
                    textArea.setBackground(table.getSelectionBackground());
                else {
                    textArea.setBackground(Color.lightGray);
                    textArea.setOpaque(true);           
                }
            }
        }
        
       // The table is validated on every cell paint.
       table.validate();
       return textArea;                
    }
}//End of class
