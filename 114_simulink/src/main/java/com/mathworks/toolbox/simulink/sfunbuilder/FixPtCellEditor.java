/*
 * Edits cells of a table whose column 1 names a scaling mode, using one shared monospaced
 * JTextField. Column 2 is editable for "Fixed-point: binary point scaling" or "Fixed-point: slope
 * and bias scaling". Column 4 is editable only for binary point scaling, and columns 5 and 6 only
 * for slope and bias scaling. Any other mode makes these cells read-only and grey. Other columns
 * keep whatever editability the shared field had from the previous call.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

class FixPtCellEditor extends DefaultCellEditor {
    private JTextField textArea;

    public FixPtCellEditor(){
        // When the field is added to the table, it takes focus and puts the caret after the
        // existing text.
        super(new JTextField() {
            public void addNotify() {
                super.addNotify();
                requestFocus();
                setCaretPosition(getText().length());
            }
        });
        textArea = (JTextField)this.getComponent();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }
    
    /**
     * Cancelling commits the typed text through stopCellEditing instead of discarding it.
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
        // Example: if column 1 reads "Fixed-point: slope and bias scaling", columns 2, 5 and 6
        // become editable and column 4 is greyed and read-only.
        if(column == 2) {
            // Column 1 must hold a non-null String, or the cast or equalsIgnoreCase throws. The
            // comparison ignores case.
            String temp = (String) table.getValueAt(row, 1);
            if (temp.equalsIgnoreCase("Fixed-point: binary point scaling") || 
                temp.equalsIgnoreCase("Fixed-point: slope and bias scaling")){
                textArea.setEditable(true);
                // A non-opaque field does not paint its background, so the colour chosen above
                // does not show.
                textArea.setOpaque(false);
            }
            else {
                textArea.setEditable(false);
                textArea.setBackground(Color.lightGray);
                textArea.setOpaque(true);
                textArea.setSelectionColor(Color.lightGray);
            }
            
        }
        if(column == 4) {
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
            }
            
        }
        if(column == 5 || column == 6) {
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
            }
            
        }
       // The value must be a String (or null), or this cast throws.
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
