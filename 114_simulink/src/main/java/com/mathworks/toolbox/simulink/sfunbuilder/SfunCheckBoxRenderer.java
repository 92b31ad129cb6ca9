/*
 * Shows a table cell's value as a centred check box. It is enabled only when column 1 of the row
 * names one of the two fixed-point scaling modes. Otherwise it is disabled on a light grey
 * background, or on the selection background when selected.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class SfunCheckBoxRenderer extends JCheckBox implements TableCellRenderer{
  
  public SfunCheckBoxRenderer() {
     super();
     this.setHorizontalAlignment(CENTER); 
  }
  
  public Component getTableCellRendererComponent(JTable t,Object color,boolean isSelected,
        boolean hasFocus,int row,int col) {
     if (isSelected) {
        setForeground(t.getSelectionForeground());
        super.setBackground(t.getSelectionBackground());
     } else {
        setForeground(t.getForeground());
        setBackground(t.getBackground());
     }
    
     // Checked only when the value's toString equals "true", ignoring case, which is how
     // Boolean(String) parses. A null value throws here.
     setSelected(new Boolean(color.toString()));
     // Column 1 must hold a non-null String, or the cast or equalsIgnoreCase throws.
     String temp = (String) t.getValueAt(row, 1);
     if (temp.equalsIgnoreCase("Fixed-point: binary point scaling") || 
         temp.equalsIgnoreCase("Fixed-point: slope and bias scaling")){
        setEnabled(true);
        setOpaque(false);
     }
     else {
        setEnabled(false);
        setBackground(Color.lightGray);
        setOpaque(true);
        if(isSelected)
            setBackground(t.getSelectionBackground());
        else {
            setBackground(Color.lightGray);
            
        }
        
     }
     
    return this;
  } 
      
 } // End of class SFunCheckBoxRenderer
