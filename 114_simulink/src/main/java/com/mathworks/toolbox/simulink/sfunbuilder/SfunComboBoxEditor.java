/*
 * A table cell editor backed by a combo box, either built from an item array or supplied by the
 * caller. Each edit records the row and selects the cell's value. The edited value is the box's
 * current selection.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

class SfunComboBoxEditor extends DefaultCellEditor {
    private JComboBox cbox;
    /**
     * This is -1 until the first getTableCellEditorComponent call; after that it keeps the last
     * edited row.
     */
    private int fRow = -1;
    public SfunComboBoxEditor(String[] items) {
        super(new JComboBox(items));
        cbox = (JComboBox)getComponent();
    }
    
    public SfunComboBoxEditor(JComboBox cbox){
        super(cbox);
        this.cbox = cbox;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        fRow = row;
        cbox.setSelectedItem(value);
        return cbox;
        
    }


    public int getEditingRow(){
        return fRow;
    }
    public void pickItem(String item){
        cbox.setSelectedItem(item);
    }    
  
    public Object getCellEditorValue() {
        return cbox.getSelectedItem();
    }
    public JComboBox getComboBox () {
        return cbox;
    }
    
}
