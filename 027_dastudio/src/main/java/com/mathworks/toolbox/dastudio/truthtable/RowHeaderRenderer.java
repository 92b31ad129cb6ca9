package com.mathworks.toolbox.dastudio.truthtable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the first column of the truth-table grids (the row labels) the way the column headers
 * look.
 */
class RowHeaderRenderer extends JLabel implements TableCellRenderer
{
  public RowHeaderRenderer()
  {
    setOpaque(true);
    setHorizontalAlignment(CENTER);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    JTableHeader header = table.getTableHeader();
    if (header != null)
    {
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }
    setText(value == null ? "" : value.toString());
    return this;
  }
}
