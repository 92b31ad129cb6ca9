package com.mathworks.toolbox.dastudio.truthtable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer that shows a cell's text wrapped over several lines, as TextAreaEditor edits it.
 */
class TextAreaRenderer extends JTextArea implements TableCellRenderer
{
  public TextAreaRenderer()
  {
    setFont(new Font("Arial", Font.PLAIN, 12));
    setLineWrap(true);
    setTabSize(4);
    setWrapStyleWord(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    setText(value == null ? "" : value.toString());
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    return this;
  }
}
