/*
 * Makes a single mouse click on a table cell begin editing that cell.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

class CustomCellText extends CellText
{
  public CustomCellText(MWTable table)
  {
    super(table);
  }
  
  public boolean mouseClicked(MouseEvent e, int row, int col, Object value)
  {
    // A row or column of -1 or -2 starts no edit, but the click still returns true.
    if (col != -1 && row != -1 && col != -2 && row != -2) {
      beginEdit(row, col);
    }
    return true;
  }
}
