/*
 * Table model over a row-major two-dimensional array with column names fixed at construction.
 * setData swaps in a new array, and tableChanged or tableRowsUpdated then posts the matching event
 * to the event thread, while setValueAt writes one cell and notifies at once.
 */
package com.mathworks.toolbox.control.util;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * A simple table model backed by a two-dimensional object array.
 *
 */
public class SimpleTableModel extends AbstractTableModel
{
   protected final String[] columnNames;
   protected Object[][] data;

   public SimpleTableModel(String[] columnNames)
   {
      this.columnNames = columnNames;
      // Zero rows, with the second dimension keeping the column count.
      data = new Object[0][columnNames.length];
   }

   public Object[][] getData()
   {
      return data;
   }

   public void setData(Object[][] d)
   {
      if (d != null)
         data = d;
      else
         data = new Object[0][columnNames.length];
   }

   public void tableRowsUpdated(int row1, int row2)
   {
      // For example, tableRowsUpdated(2, 4) posts an update event covering rows 2 through 4 in all
      // columns.
      tableChanged(row1, row2, TableModelEvent.ALL_COLUMNS,
                   TableModelEvent.UPDATE);
   }

   public void tableChanged(final int row1, final int row2,
                            final int col, final int type)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            fireTableChanged(new TableModelEvent(
                                   SimpleTableModel.this, row1, row2, col, type));
         }
      });
   }

   public void setValueAt(Object value, int row, int col)
   {
      // Writes into the current array in place and fires synchronously, unlike tableChanged, which
      // defers its event.
      data[row][col] = value;
      fireTableCellUpdated(row, col);
   }

   public int getColumnCount()
   {
      return columnNames.length;
   }

   public int getRowCount()
   {
      return data.length;
   }

   public String getColumnName(int col)
   {
      return columnNames[col];
   }

   public Class getColumnClass(int col)
   {
      // The column's class is read from the value held in row 0 of that column.
      return getValueAt(0, col).getClass();
   }

   public Object getValueAt(int row, int col)
   {
      return data[row][col];
   }

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // Cells are read-only unless a subclass overrides this.
      return false;
   }
}
