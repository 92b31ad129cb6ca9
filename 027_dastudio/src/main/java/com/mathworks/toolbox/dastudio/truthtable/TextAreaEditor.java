/*
 * A cell editor that shows a word-wrapping JTextArea inside a scroll pane instead of the
 * JTextField given to the superclass. The same text area is reused for every cell, and its text is
 * returned as the edited value.
 */
package com.mathworks.toolbox.dastudio.truthtable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class TextAreaEditor extends DefaultCellEditor
{
  private JScrollPane scrollPane = new JScrollPane();
  private JTextArea textArea = new JTextArea();

  public TextAreaEditor()
  {
    super(new JTextField());
    this.textArea.setFont(new Font("Arial", Font.PLAIN, 12));
    this.textArea.setLineWrap(true);
    this.textArea.setTabSize(4);
    this.textArea.setWrapStyleWord(true);
    this.scrollPane.getViewport().add(this.textArea);
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    // The cell value must be a String or null.
    this.textArea.setText((String)value);
    return this.scrollPane;
  }

  public Object getCellEditorValue()
  {
    return this.textArea.getText();
  }

}
