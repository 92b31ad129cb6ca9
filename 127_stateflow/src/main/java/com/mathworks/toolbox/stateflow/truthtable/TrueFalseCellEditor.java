/*
 * Edits truth table cells in a centered, monospaced JTextField that claims focus and moves the
 * caret to the end of its text when added to the screen. For each edit,
 * getTableCellEditorComponent installs a new document: a PlainDocument for the table's last row
 * and a TrueFalseDocument for every other row, each with its own tooltip. A PopupListenerEdit on
 * the field is told which table is being edited, and callers can add or remove key handlers.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.PlainDocument;

class TrueFalseCellEditor extends DefaultCellEditor {
  
    private JTextField textArea;
    private PopupListenerEdit listener;
    
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    
    public TrueFalseCellEditor () {
        super( new JTextField() {
                /**
                 *  JTextField that claims the focus
                 *
                 */
                public boolean isManagingFocus() {
                    return true;
                }
	    
                /**
                 *  requests focus and sets the caret position to the end
                 *  of the text
                 *
                 */
                public void addNotify() {
                    super.addNotify();
                    requestFocus();
	            setCaretPosition(getText().length());
                }
            }
        );
        textArea = (JTextField)getComponent();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setHorizontalAlignment(JTextField.CENTER);
        listener = new PopupListenerEdit();
        textArea.addMouseListener(listener);
        
   }
    
   /**
    *  Ends the editing of the cell, keeping the entered value
    */
    public void cancelCellEditing(){
        super.stopCellEditing();
    }
    
   
   /**
    * Stops editing the cell
    *
    */
    public boolean stopCellEditing(){
        return super.stopCellEditing();
    }
    
   public Component getTableCellEditorComponent(JTable table, 
	       Object value, 
	       boolean isSelected, 
	       int row, 
	       int column) {
            textArea.setBackground(table.getBackground());
       
            // The row with index getRowCount()-1 gets the unfiltered PlainDocument; for example,
            // with 5 rows that is row 4.
            if(table.getRowCount()==(row+1)){
                // A new document on every call means text and filtering from the previous cell
                // never carry over.
                textArea.setDocument(new PlainDocument());
                textArea.setToolTipText(res.getString("truthTable.ActionToolTip"));
            }
            else{
                textArea.setDocument(new TrueFalseDocument());
                textArea.setToolTipText(res.getString("truthTable.TrueFalseToolTip"));
            }
            textArea.setBorder(new LineBorder(Color.black,2));
            listener.setTable(table);
            // Text is set after the document swap so it lands in the new document; value must be a
            // String or the cast throws.
            textArea.setText((String)value);
            return textArea;
        
    }
    /**
     * Replaces the text in whichever document is currently installed.
     */
    public void setCellEditorValue(Object value) {
        textArea.setText((String) value);
        return;
    }
   
    public JTextField getTextField() {
        return textArea;
    }
    
    public void setKeyHandler(TruthTableCellKeyHandler k) {
        textArea.addKeyListener(k);
        return;
    }
    
    public void unsetKeyHandler(TruthTableCellKeyHandler k){
        textArea.removeKeyListener(k);
    }
}
