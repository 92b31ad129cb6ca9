/*
 * Edits table cell text in one shared monospaced JTextField. Whether a cell is read-only depends
 * on its column and on the string in column 1 of the edited row. getTableCellEditorComponent
 * restyles that same field on every call and then loads the cell value, so a setting made for one
 * cell carries into the next unless the later call overrides it. An example is the grey selection
 * colour, which is never reset. In column 3, "1-D" in column 1 makes the field read-only and grey,
 * and "2-D" makes it editable. Column 0 is always read-only.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

class EnabledDisabledCellEditor extends DefaultCellEditor {
    private JTextField textArea;

    public EnabledDisabledCellEditor(){
        // When the field is added to the table, it grabs focus and puts the caret after the
        // existing text, so typed characters are inserted at the end.
        super(new JTextField() {
            public void addNotify() {
                super.addNotify();
                requestFocus();
                setCaretPosition(getText().length());
            }
        });
        // DefaultCellEditor keeps the field passed to super; it is read back here so the methods
        // below can style it.
        textArea = (JTextField)this.getComponent();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }
    
    /**
     * Cancelling calls stopCellEditing, so text typed before a cancel is committed to the table
     * rather than discarded.
     */
    public void cancelCellEditing(){
        super.stopCellEditing();
    }
    
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        
        if (isSelected) {
            textArea.setBackground(table.getSelectionBackground());
        } else {
            textArea.setBackground(table.getBackground());
            
        }
        // Column 1 is read for every column but used only for column 3. It must hold a non-null
        // String, or the cast or equalsIgnoreCase throws.
        String temp = (String) table.getValueAt(row,1);
        if(column == 3) {
            // A value other than "1-D" or "2-D" changes nothing, so editability stays as the
            // previous call left it.
            if (temp.equalsIgnoreCase("1-D")) {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
            }
            else if(temp.equalsIgnoreCase("2-D")) {
                textArea.setEditable(true);
                textArea.setOpaque(false);
            }
        }
        // The white background is overwritten by light grey in both branches. Only the border
        // differs: 2 pixels when selected, 0 otherwise.
        if(column ==0) {
            textArea.setEditable(false);
            textArea.setBackground(Color.white);
            textArea.setSelectionColor(Color.lightGray);
            textArea.setOpaque(true);
            if(isSelected) {
                textArea.setBorder(new LineBorder(Color.black,2));
                textArea.setBackground(Color.lightGray);
            }
            else {
                textArea.setBorder(new LineBorder(Color.black,0));
                textArea.setBackground(Color.lightGray);
            }
        }
        else if(column != 3) {
            textArea.setEditable(true);
        }
       // The value must be a String (or null), or this cast throws ClassCastException.
       textArea.setText((String)value);        
                
        
      return textArea;
    }

    public void setCellEditorValue(Object value) {
        textArea.setText((String)value);
        return ;
    }    

    public JTextField getTextField() {
        return textArea;
    }    


}//End of class
