/*
 * Renders a table cell by returning an inner combo box with the cell's value selected. Foreground
 * and background are set on this object itself, while the component returned for painting is the
 * inner box.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class SfunComboBoxRenderer extends JComboBox implements TableCellRenderer {
    /**
     * This is the box actually returned for painting. With the array constructor it is created
     * here; otherwise it is the caller's box, which this renderer's selection changes then also
     * affect.
     */
    private JComboBox cbox;
    
    public SfunComboBoxRenderer(String[] item) {
        super();
        this.cbox = new JComboBox(item);
    }
    
    public SfunComboBoxRenderer(JComboBox cbox){
        super();
        this.cbox = cbox;
    }
    
    public Component getTableCellRendererComponent(JTable table,
                                                 Object value, boolean isSelected, boolean hasFocus,
                                                 int     row, 
                                                 int     column)
    {   
     if (isSelected) {
        setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
     } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
     }   
     
     cbox.setSelectedItem(value);    
  
     return cbox;


    }
    
    /**
     * Reports the inner box's selection, which is the last value rendered or picked.
     */
    public Object getCellRendererValue() {
        return cbox.getSelectedItem();
    }

    public void pickItem(String item) {
        cbox.setSelectedItem(item);
    }
} // End of class
