/*
 * Draws a data-type cell as a combo box that holds only that cell's value. A separately supplied
 * combo box of known data types sets the text color: an unselected value missing from that list is
 * drawn in blue. The known-types box is only read here. This renderer instance is reused for every
 * cell.
 */
package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to render datatype cell in the table.
 */

class DataTypeCellRenderer extends MJComboBox implements TableCellRenderer 
{
  private MJComboBox fDataTypeCB = null;
  
  public DataTypeCellRenderer(MJComboBox dataTypes)
  {
    super();

    setBorder(null);

    fDataTypeCB = dataTypes;
  }

  private boolean isItemInComboBox(String item)
  {
    boolean found=false;

    // A null value counts as known, so cells with no value keep the table's normal foreground.
    if(item == null)return true;

    // The loop compares with equals and stops at the first match, so a value that appears more
    // than once in the known list still counts as found.
    for(int i=0;i<fDataTypeCB.getItemCount() && !found;i++)
    {
      if(item.equals(fDataTypeCB.getItemAt(i)))
      {
        found = true;
      }
    }

    return found;
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    if (isSelected) 
    {
      setForeground(table.getSelectionForeground());
      super.setBackground(table.getSelectionBackground());
    } 
    else 
    {
      if(isItemInComboBox((String)value))
      {
        setForeground(table.getForeground());
      }
      else
      {
        setForeground(Color.blue);
      }
      
      setBackground(table.getBackground());
    }

    // Clearing first leaves exactly one item, the current value, because the same combo box paints
    // every cell.
    removeAllItems();
    addItem(value);
    
    return this;
  }
}
