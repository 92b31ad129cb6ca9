/*
 * Draws each sampling-mode cell as a combo box filled with the given choices, with the cell's
 * value selected. It uses selection or normal table colors.
 */
package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to render samplemode cells in the table
 */

class SamplingModeCellRenderer extends MJComboBox implements TableCellRenderer 
{

  public SamplingModeCellRenderer(String[] strArray)
  {
    super(strArray);
    setBorder(null);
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
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }

    setSelectedItem(value);
    // The box looks enabled only for cells that the table model reports as editable.
    if (table.getModel().isCellEditable(row, column)) setEnabled(true);
    else setEnabled(false);
    return this;
  }
}
