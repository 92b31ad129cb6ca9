package com.mathworks.widgets.spreadsheet;

import javax.swing.JTable;

public interface IHeaderRendererProvider {
  
  /**
   * Creates a new renderer for the row header of the given table.
   * 
   * @param  table the table whose row header is rendered
   * @return the row header renderer
   */
  public abstract IHeaderRenderer createRowHeaderRenderer(JTable table); 
  /**
   * Creates a new renderer for the column header of the given table.
   */
  public IHeaderRenderer createColumnHeaderRenderer(JTable table);  
}
