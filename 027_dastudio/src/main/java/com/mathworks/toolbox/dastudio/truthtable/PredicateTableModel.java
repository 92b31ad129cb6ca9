/*
 * Holds a truth-table predicate grid as a sparse map from "row,col" string keys to trimmed,
 * non-empty strings, and builds a matching column model. That model has a narrow row-number
 * column, then description, label and code columns, then condition columns headed T1, T2 and so on
 * from index 4. The last row is reserved for action labels: its number cell is blank, its first
 * four columns cannot be edited, and addRow and deleteRow keep it at the bottom. Insert, delete
 * and swap operations move entries between keys, renumber headers and then fire the matching
 * table-model event so an attached table repaints.
 */
package com.mathworks.toolbox.dastudio.truthtable;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PredicateTableModel extends AbstractTableModel
{
  private int _numRows;
  private int _numCols;
  private Hashtable _data;     // for table data: Hashtable<location, String>

  /**
   * Built here and returned by getColumnModel; the insert and delete code keeps each column's
   * model index equal to its position.
   */
  private TableColumnModel _columnModel;
  private DefaultTableCellRenderer _defaultRenderer;
  private DefaultCellEditor _defaultEditor;

  /**
   * Each inner array becomes one row shifted right by one column, leaving column 0 for row
   * numbers, so a 3x6 array gives 3 rows and 7 columns (T1 to T3). At least one row is needed
   * because the width is read from stringArray[0]. Data is loaded before initializeTableModel,
   * which then clears columns 1 and 2 of the last row and sets its column 3 to "Action Labels".
   */
  public PredicateTableModel(String[][] stringArray)
  {
    _numRows = stringArray.length;
    _numCols = stringArray[0].length + 1;

    _data = new Hashtable();
    for (int i = 0; i < _numRows; ++i)
      for (int j = 1; j < _numCols; ++j)
        setValueAt(stringArray[i][j - 1], i, j);

    initializeTableModel();
  }

  public PredicateTableModel(int numRows, int numCols)
  {
    // Rows are raised to at least 2, so there is one predicate row plus the action row. Fewer than
    // 4 columns becomes 5 (one T column), while exactly 4 is kept and gives no T column; for
    // example (1, 3) gives 2 rows and 5 columns.
    _numRows = numRows >= 2 ? numRows : 2;
    _numCols = numCols >= 4 ? numCols : 5;
    _data = new Hashtable();
    initializeTableModel();
  }

  public PredicateTableModel()
  {
    this._numRows = 2;
    this._numCols = 5;
    _data = new Hashtable();
    initializeTableModel();
  }

  /**
   * One TextAreaRenderer and TextAreaEditor pair is shared by the description and code columns.
   * The row-number column gets no editor.
   */
  private void initializeTableModel()
  {
    TextAreaRenderer textAreaRenderer = new TextAreaRenderer();
    TextAreaEditor textAreaEditor = new TextAreaEditor();

    this._columnModel = new DefaultTableColumnModel();
    this._defaultRenderer =
      new DefaultTableCellRenderer()
      {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
          JLabel comp =
            (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          comp.setHorizontalAlignment(SwingConstants.CENTER);
          return comp;
        }
      };
    this._defaultEditor =
      new DefaultCellEditor(new JTextField());

    TableColumn column = new TableColumn(0, 30, new RowHeaderRenderer(), null);
    column.setHeaderValue(" ");
    this._columnModel.addColumn(column);

    column = new TableColumn(1, 160, textAreaRenderer, textAreaEditor);
    column.setHeaderValue("Predicate Description");
    this._columnModel.addColumn(column);

    column = new TableColumn(2, 80, this._defaultRenderer, this._defaultEditor);
    column.setHeaderValue("Label");
    this._columnModel.addColumn(column);

    column = new TableColumn(3, 160, textAreaRenderer, textAreaEditor);
    column.setHeaderValue("Predicate Code");
    this._columnModel.addColumn(column);

    for (int i = 4; i < this._numCols; ++i)
    {
      column = new TableColumn(i, 50, this._defaultRenderer, this._defaultEditor);
      column.setHeaderValue("T" + (i - 3));
      this._columnModel.addColumn(column);
    }

    // Numbers rows 1, 2, ... and blanks the action row's number cell before its fixed labels are
    // written.
    updateRowHeaderIndex(0);
    setValueAt(null, this._numRows - 1, 1);
    setValueAt(null, this._numRows - 1, 2);
    setValueAt("Action Labels", this._numRows - 1, 3);
  }

  public TableColumnModel getColumnModel()
  {
    return this._columnModel;
  }

  public int getColumnCount()
  {
    return this._numCols;
  }

  public int getRowCount()
  {
    return this._numRows;
  }

  public String getColumnName(int idx)
  {
    // Only the upper bound is checked; past it a warning is printed and null returned.
    if (idx < this._numCols)
      return (String)_columnModel.getColumn(idx).getHeaderValue();
    else
    {
      System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
      return null;
    }
  }

  public Object getValueAt(int row, int col)
  {
    return this._data.get(getHashKey(row, col));
  }

  /**
   * Does not fire any event, so callers that change visible data fire their own. The value must be
   * a String; it is trimmed, and a null or blank result removes the key, so "  x " is stored as
   * "x" and an absent key means an empty cell.
   */
  public void setValueAt(Object value, int row, int col)
  {
    if (value == null)
    {
      this._data.remove(getHashKey(row, col));
    }
    else
    {
      String stringValue = ((String)value).trim();
      if (stringValue.length() > 0)
      {
        this._data.put(getHashKey(row, col), stringValue);
      }
      else
      {
        this._data.remove(getHashKey(row, col));
      }
    }
  }

  private Object getHashKey(int row, int col)
  {
    // Row 2, column 5 gives the key "2,5".
    return new String(row + "," + col);
  }

  /**
   * Resets model index and header for every position from firstCol on, so position 4 becomes T1
   * and position 6 becomes T3.
   */
  private void updateColumnHeaderIndex(int firstCol)
  {
    for (int i = firstCol; i < this._numCols; ++i)
    {
      TableColumn column = this._columnModel.getColumn(i);
      column.setModelIndex(i);
      column.setHeaderValue("T" + (i - 3));
    }
  }

  private void updateRowHeaderIndex(int firstRow)
  {
    // Rows from firstRow down to the second-to-last get numbers i + 1; the action row always gets
    // an empty string.
    for (int i = firstRow; i < this._numRows - 1; ++i)
    {
      this._data.put(getHashKey(i, 0), String.valueOf(i + 1));
    }
    this._data.put(getHashKey(this._numRows - 1, 0), "");
  }

  public void deleteColumn(int col)
  {
    // Only T columns can be removed. Later columns shift left in increasing order so no value is
    // overwritten; with 7 columns, deleting 5 moves column 6 into 5, leaves 6 columns, and
    // renumbers position 5 as T2.
    if ((col > 3) && (col < this._numCols))
    {
      this._columnModel.removeColumn(this._columnModel.getColumn(col));
      for (int i = 0; i < this._numRows; ++i)
      {
        Object key = getHashKey(i, col);
        this._data.remove(key);
        for (int j = col + 1; j < this._numCols; ++j)
        {
          Object value = this._data.remove(getHashKey(i, j));
          if (value != null)
            this._data.put(getHashKey(i, j - 1), value);
        }
      }
      --(this._numCols);
      updateColumnHeaderIndex(col);
      fireTableStructureChanged();
    }
  }

  public void deleteRow(int row)
  {
    // The action row cannot be deleted. Rows below move up, including the action row, and column 0
    // is rewritten by updateRowHeaderIndex rather than moved.
    if ((row < this._numRows - 1) && (row >= 0))
    {
      for (int i = 1; i < this._numCols; ++i)
      {
        this._data.remove(getHashKey(row, i));
        for (int j = row + 1; j < this._numRows; ++j)
        {
          Object value = this._data.remove(getHashKey(j, i));
          if (value != null)
            this._data.put(getHashKey(j - 1, i), value);
        }
      }
      --(this._numRows);
      updateRowHeaderIndex(row);
      fireTableRowsDeleted(row, row);
    }
  }

  public void addColumn()
  {
    // Appends an empty T column; going from 5 to 6 columns gives the header T2.
    ++(this._numCols);
    TableColumn column = new TableColumn(this._numCols - 1, 50, this._defaultRenderer, this._defaultEditor);
    column.setHeaderValue("T" + (this._numCols - 4));
    this._columnModel.addColumn(column);
    fireTableStructureChanged();
  }

  public void addColumn(int col)
  {
    // Only positions inside the T columns are accepted, so a column cannot be inserted before T1
    // or after the last column.
    if ((col > 3) && (col < this._numCols))
    {
      // shift data from the insertion column on one column to the right
      for (int i = 0; i < this._numRows; ++i)
        for (int j = this._numCols; j > col; --j)
        {
          Object value = this._data.remove(getHashKey(i, j - 1));
          if (value != null)
            this._data.put(getHashKey(i, j), value);
        }
      // add new column 
      ++(this._numCols);
      // The new TableColumn is appended at the end of the column model. updateColumnHeaderIndex
      // then resets model index and header from col + 1, so the appended column becomes the last T
      // column and this header is replaced; the column at position col keeps its header.
      TableColumn column = new TableColumn(col, 50, this._defaultRenderer, this._defaultEditor);
      column.setHeaderValue("T" + col);
      this._columnModel.addColumn(column);
      updateColumnHeaderIndex(col + 1);
      fireTableStructureChanged();
    }
  }

  /**
   * Inserts an empty row just above the action row by moving the action row down one. With 3 rows,
   * row 2 moves to row 3 and the new row 2 is numbered 3.
   */
  public void addRow()
  {
    ++(this._numRows);
    for (int i = 1; i < this._numCols; ++i)
    {
      // move data from action label row to one row down
      Object value = this._data.remove(getHashKey(this._numRows - 2, i));
      if (value != null)
        this._data.put(getHashKey(this._numRows - 1, i), value);
    }
    updateRowHeaderIndex(this._numRows - 2);
    fireTableRowsInserted(this._numRows - 2, this._numRows - 2);
  }

  public void addRow(int row)
  {
    // Any index up to the action row is accepted, so a row can be inserted directly above it but
    // never below it.
    if ((row < this._numRows) && (row >= 0))
    {
      // Rows are shifted from the bottom up so that each value moves into a key that has already
      // been emptied.
      for (int i = 1; i < this._numCols; ++i)
        for (int j = this._numRows; j > row; --j)
        {
          Object value = this._data.remove(getHashKey(j - 1, i));
          if (value != null)
          {
            this._data.put(getHashKey(j, i), value);
          }
        }
      ++(this._numRows);
      updateRowHeaderIndex(row);
      fireTableRowsInserted(row, row);
    }
  }

  public void switchRow(int iRow1, int iRow2)
  {
    // Neither row may be the action row. Both values are removed before either is put back, so a
    // swap with an empty cell leaves that side empty, and the row numbers in column 0 stay in
    // place.
    if ((iRow1 != iRow2) &&
      (iRow1 >= 0) && (iRow2 >= 0) &&
      (iRow1 < this._numRows - 1) && (iRow2 < this._numRows - 1))
    {
      for (int i = 1; i < this._numCols; ++i)
      {
        Object key1 = getHashKey(iRow1, i);
        Object key2 = getHashKey(iRow2, i);
        Object value1 = this._data.remove(key1);
        Object value2 = this._data.remove(key2);
        if (value1 != null)
          this._data.put(key2, value1);
        if (value2 != null)
          this._data.put(key1, value2);
      }
      fireTableRowsUpdated(iRow1, iRow1);
      fireTableRowsUpdated(iRow2, iRow2);
    }
  }

  public void switchColumn(int iCol1, int iCol2)
  {
    // Only T columns are swapped, across every row including the action row.
    if ((iCol1 != iCol2) &&
      (iCol1 > 3) && (iCol2 > 3) &&
      (iCol1 < this._numCols) && (iCol2 < this._numCols))
    {
      for (int i = 0; i < this._numRows; ++i)
      {
        Object key1 = getHashKey(i, iCol1);
        Object key2 = getHashKey(i, iCol2);
        Object value1 = this._data.remove(key1);
        Object value2 = this._data.remove(key2);
        if (value1 != null)
          this._data.put(key2, value1);
        if (value2 != null)
          this._data.put(key1, value2);
      }
      fireTableDataChanged();
    }
  }

  /**
   * Returns columns 1 onward, with null for empty cells, so the result has getColumnCount() - 1
   * elements and fits setRow.
   */
  public Vector getRowData(int row)
  {
    Vector rowData = new Vector();
    for (int i = 1; i < this._numCols; ++i)
      rowData.addElement(this.getValueAt(row, i));
    return rowData;
  }

  /**
   * The action-row value is the last element, which setColumn relies on.
   */
  public Vector getColumnData(int col)
  {
    Vector colData = new Vector();
    for (int i = 0; i < this._numRows; ++i)
      colData.addElement(this.getValueAt(i, col));
    return colData;
  }

  public void setRow(Vector rowData, int row)
  {
    // Copies at most one value per data column; extra values are ignored and missing ones leave
    // cells unchanged. Three values into 7 columns fill columns 1 to 3.
    int rowDataSize = rowData.size();
    int colCount = rowDataSize < this._numCols - 1 ? rowDataSize : this._numCols - 1;
    for (int i = 0; i < colCount; ++i)
    {
      Object value = rowData.elementAt(i);
      if (value != null)
        this.setValueAt(new String((String)value), row, i + 1);
      else
        this.setValueAt(null, row, i + 1);
    }
    fireTableRowsUpdated(row, row);
  }

  public void setColumn(Vector colData, int col)
  {
    // The last element always goes to the action row and the others fill rows from 0. A 3-element
    // vector in a 5-row table sets rows 0 and 1 and the action row 4, leaving rows 2 and 3
    // unchanged.
    int colDataSize = colData.size();
    int rowCount = colDataSize < this._numRows ? colDataSize : this._numRows;
    for (int i = 0; i < rowCount - 1; ++i)
    {
      Object value = colData.elementAt(i);
      if (value != null)
        this.setValueAt(new String((String)value), i, col);
      else
        this.setValueAt(null, i, col);
    }
    Object actionLabel = colData.elementAt(colDataSize - 1);
    if (actionLabel != null)
      this.setValueAt(new String((String)actionLabel), this._numRows - 1, col);
    else
      this.setValueAt(null, this._numRows - 1, col);
    fireTableDataChanged();
  }

  /**
   * Filled on first use by getColumnClass.
   */
  static private Class stringClass;

  /**
   * Every column reports String, whatever its index.
   */
  public Class getColumnClass(int column)
  {
    return (stringClass == null) ?
      (stringClass = classForName("java.lang.String")) :
      stringClass;
  }

  public boolean isCellEditable(int row, int col)
  {
    // Row numbers are never editable, and in the action row only the T cells are.
    if (col == 0)
      return false;
    if ((row == this._numRows - 1) && (col < 4))
      return false;
    return true;
  }

  /**
   * Reverses the constructor layout: column 0 is dropped, trailing empty rows and T columns are
   * cut, and the action row becomes the last row. With 5 rows whose last non-empty predicate row
   * is 1, and T2 as the last filled column, the result is 3 rows (0, 1, action) by 5 columns.
   */
  public String[][] getStringArray()
  {
    int rowCount = getValidRowCount();
    int colCount = getValidColumnCount();
    String[][] result = new String[rowCount][colCount];
    for (int i = 0; i < rowCount - 1; ++i)
      for (int j = 0; j < colCount; ++j)
        result[i][j] = (String)getValueAt(i, j + 1);
    for (int i = 0; i < colCount; ++i)
      result[rowCount - 1][i] =
        (String)getValueAt(this._numRows - 1, i + 1);
    return (result);
  }

  /**
   * Scans predicate rows from the bottom; the first one with any value at index i gives i + 2
   * rows, counting the action row. If every predicate row is empty, only the action row is
   * counted.
   */
  private int getValidRowCount()
  {
    int rowCount = 1;
    for (int i = this._numRows - 2; i >= 0; --i)
    {
      boolean rowValid = false;
      for (int j = 1; j < this._numCols; ++j)
        if (getValueAt(i, j) != null)
        {
          rowValid = true;
          break;
        }
      if (rowValid == true)
      {
        rowCount = i + 2;
        break;
      }
    }
    return rowCount;
  }

  private int getValidColumnCount()
  {
    // Returns the index of the last T column that holds any value, counting action labels, or 3
    // when there is none; that index equals the number of data columns to keep.
    int colCount = 3;
    for (int i = this._numCols - 1; i > 3; --i)
    {
      boolean colValid = false;
      for (int j = 0; j < this._numRows; ++j)
        if (getValueAt(j, i) != null)
        {
          colValid = true;
          break;
        }
      if (colValid == true)
      {
        colCount = i;
        break;
      }
    }
    return colCount;
  }

  // delete trailing rows and columns that are completely empty
  public void makeCompact()
  {
    int rowCount = getValidRowCount();
    int colCount = getValidColumnCount();
    // Deletes from the highest index down so that rows still to be deleted keep their positions; 5
    // rows with 3 valid rows deletes rows 3 and then 2.
    for (int i = this._numRows - 2; i > rowCount - 2; --i)
      this.deleteRow(i);
    for (int i = this._numCols - 1; i > colCount; --i)
      this.deleteColumn(i);
  }

  static Class classForName(String className)
  {
    // A missing class is rethrown as an unchecked NoClassDefFoundError carrying the same message.
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
