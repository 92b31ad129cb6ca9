/*
 * Stores the action table's cells in a Hashtable keyed by "row,column" strings, and keeps the row
 * count in a separate field. Column 0 holds the 1-based row numbers and columns 1 to 3 hold
 * description, label and code text. Null or blank values are never stored, so a missing key means
 * an empty cell. Row insert, delete and swap move entries between keys, rewrite the row numbers
 * and fire table events, and the model also builds the column model with its renderers and
 * editors. getStringArray exports only up to the last row that has content.
 */
package com.mathworks.toolbox.dastudio.truthtable;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ActionTableModel extends AbstractTableModel
{
    private int _numRows;
    private static final int _numCols = 4;
    private Hashtable _data;
    private TableColumnModel _columnModel;
    private DefaultTableCellRenderer _defaultRenderer;
    private DefaultCellEditor _defaultEditor;

    /**
     * Input column c becomes table column c + 1, so each inner array needs at least three entries;
     * an empty outer array gives a table with zero rows. Values pass through setValueAt, so they
     * are trimmed and blanks are dropped.
     */
    public ActionTableModel(String[][] stringArray)
    {
        _numRows = stringArray.length;
        _data = new Hashtable();

        for (int row = 0; row < _numRows; row++)
            for (int col = 1; col < _numCols; col++)
                setValueAt(stringArray[row][col - 1], row, col);
        initializeTableModel();
    }

    public ActionTableModel(int numRows)
    {
        // Any count below 1 is raised to one row.
        _numRows = (numRows >= 1) ? numRows : 1;
        _data = new Hashtable();
        initializeTableModel();
    }

    public ActionTableModel()
    {
        _numRows = 1;
        _data = new Hashtable();
        initializeTableModel();
    }

    private void initializeTableModel()
    {
        // Use Text Area editor except for row header
        TextAreaRenderer taRenderer = new TextAreaRenderer();
        // The same text-area renderer and editor instances are shared by the description and code
        // columns.
        TextAreaEditor taEditor = new TextAreaEditor();
        
        // Create column model for table
        _columnModel = new DefaultTableColumnModel();

        // Create a renderer to align values in the center of cell.
        _defaultRenderer = new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column)
            {
                JLabel label = (JLabel)super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);

                label.setHorizontalAlignment(JLabel.CENTER);
                return label;
            }
        };

        // Plain text field editor for the label column
        _defaultEditor = new DefaultCellEditor(new JTextField());
        
        // Adding the row index header
        TableColumn tc = new TableColumn(0, 30, new RowHeaderRenderer(), null);
        tc.setHeaderValue(" ");
        _columnModel.addColumn(tc);

        // Repeat the above on cycle for each column...
        tc = new TableColumn(1, 160, taRenderer, taEditor);
        tc.setHeaderValue("Action Description");
        _columnModel.addColumn(tc);
        
        tc = new TableColumn(2, 80, _defaultRenderer, _defaultEditor);
        tc.setHeaderValue("Label");
        _columnModel.addColumn(tc);
        
        tc = new TableColumn(3, 240, taRenderer, taEditor);
        tc.setHeaderValue("Action Code");
        _columnModel.addColumn(tc);
        
        // Initialize row number indicators
        updateRowHeaderIndex(0);
    }

    public TableColumnModel getColumnModel() 
    {
        return _columnModel;
    }

    public int getColumnCount()
    {
        return _numCols;
    }

    public int getRowCount()
    {
        return _numRows;
    }

    public String getColumnName(int col)
    {
        // Indexes of 4 or more print a warning and return null; names are read from the header
        // values in the column model.
        if (col >= _numCols)
        {
            System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
            return null;
        }
        return (String)_columnModel.getColumn(col).getHeaderValue();
    }

    public Object getValueAt(int row, int col)
    {
        return (_data.get(getHashKey(row, col)));
    }

    /**
     * A null value removes the cell. Strings are trimmed, so "  x " is stored as "x" and "   "
     * removes the key. Any other non-null type fails the String cast.
     */
    public void setValueAt(Object aValue, int row, int col)
    {
        if (aValue == null)
        {
            _data.remove(getHashKey(row, col));
            return;
        }
        String strVal = ((String)aValue).trim();
        
        if (strVal.length() > 0)
            _data.put(getHashKey(row, col), strVal);
        else
            _data.remove(getHashKey(row, col));
    }

    private Object getHashKey(int row, int column)
    {
        // For example, row 2 and column 3 give "2,3"; Hashtable compares String keys by equals, so
        // a newly built key finds the stored entry.
        return (new String(new StringBuffer()
            .append(row)
            .append(",")
            .append(column)
            .toString()));
    }
    
    private void updateRowHeaderIndex(int startRow)
    {
        // Overwrites the numbers from startRow down, since inserts and deletes shift every row
        // after the changed one.
        for (int r = startRow; r < _numRows; r++)
            _data.put(getHashKey(r,0), String.valueOf(r + 1)); // index from 1
    }

    /**
     * For each column, the target cell is removed and every later row moves up one key; for
     * example, deleting row 0 of 3 moves row 1 to 0 and row 2 to 1, leaving no entry at the old
     * last row. Negative indexes are not checked.
     */
    public void deleteRow(int rowID)
    {
        if (rowID >= _numRows)
            return;

        // clean data
        for (int col = 0; col < _numCols; col++)
        {
            _data.remove(getHashKey(rowID, col));
            for (int r = rowID + 1; r < _numRows; r++)
            {
                Object data = _data.remove(getHashKey(r, col));
                if (data != null)
                    _data.put(getHashKey(r-1,col), data);
            }
        }
        --_numRows;
        
        // update row header
        updateRowHeaderIndex(rowID);
        
        // Trigger table update
        fireTableRowsDeleted(rowID, rowID);
    }

    public void addRow()
    {
        // The new last row has no content entries, so it shows as empty.
        _numRows++; // Add a row at end 
        
        // update row header
        updateRowHeaderIndex(_numRows - 1);

        // Trigger table update
        fireTableRowsInserted(_numRows - 1, _numRows - 1);
    }

    /**
     * Only inserts before an existing row; it cannot append. Rows move from the bottom up (r - 1
     * to r) so no entry is overwritten before it has moved. Column 0 is skipped because
     * updateRowHeaderIndex rewrites it; for example, addRow(1) on 3 rows moves row 2 to 3 and row
     * 1 to 2, leaving row 1 empty.
     */
    public void addRow(int rowID)
    {
        if (rowID >= _numRows || rowID < 0)
            return;

        // Shift rows from rowID on down by one
        for (int col = 1; col < _numCols; col++)
        {
            for (int r = _numRows; r > rowID; r--)
            {
                Object data = _data.remove(getHashKey(r - 1, col));
                if (data != null)
                    _data.put(getHashKey(r, col), data);
            }
        }
        
        _numRows++;
        
        // update row header
        updateRowHeaderIndex(rowID);
        
        // Trigger table update
        fireTableRowsInserted(rowID, rowID);
    }

    public void switchRow(int row1, int row2)
    {
        if (row1 == row2 || row1 < 0 || row2 < 0 || row1 >= _numRows || row2 >= _numRows)
            return;

        for (int col = 1; col < _numCols; col++)
        {
            Object hash1 = getHashKey(row1, col);
            Object hash2 = getHashKey(row2, col);
            // Both entries are removed before either is put back, so an empty cell swaps correctly
            // as a missing key; the row-number column is not touched.
            Object data1 = _data.remove(hash1);
            Object data2 = _data.remove(hash2);
            if (data1 != null)
                _data.put(hash2, data1);
            if (data2 != null)
                _data.put(hash1, data2);
        }

        fireTableRowsUpdated(row1, row1); // trigger an update action
        fireTableRowsUpdated(row2, row2);
    }

    // See ActionTablePopupMenu
    public Vector getRowData(int row)
    {
        // Holds the three content values in column order, with null for empty cells.
        Vector d = new Vector();
        for (int c = 1; c < _numCols; c++)
            d.addElement(getValueAt(row, c));
        return d;
    }

    // See ActionTablePopupMenu
    public void setRow(Vector data, int row)
    {
        // The Vector needs at least three elements; a null element clears the matching cell.
        for (int c = 0; c < (_numCols - 1); c++)
        {
            Object val = data.elementAt(c);
            if (val != null)
                setValueAt(new String((String)val), row, c + 1);
            else
                setValueAt(null, row, c + 1);
        }
        fireTableRowsUpdated(row, row); // trigger an update action
    }

    public Class getColumnClass(int col)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int col)
    {
        //Rows indicator not editable
        if (col == 0) 
            return false;
        else 
            return true;
    }

    /**
     * Trailing empty rows are left out, while empty rows between filled ones stay as null entries;
     * only the first three entries of each exported row are filled.
     */
    public String[][] getStringArray()
    {
        int strArrayRowCnt = getValidRowCount();
        String[][] stringArray = new String[strArrayRowCnt][_numCols];
        for (int r = 0; r < strArrayRowCnt; r++)
            for (int c = 0; c < _numCols - 1; c++)
                stringArray[r][c] = (String)getValueAt(r, c + 1);
        return stringArray;
    }

    private int getValidRowCount()
    {
        int rCOunt = 0;
        // Search from bottom
        for (int r = _numRows - 1; r >= 0; r--)
        {
            boolean contentFound = false;
            for (int c = 1; c < _numCols; c++)
            {
                if (getValueAt(r, c) != null)
                {
                    contentFound = true;
                    break;
                }
            }
            if (contentFound == true)
                return (r + 1); // Shift to original increasing order
        }
        return rCOunt;
    }
    
    public void makeCompact()
    {
        // Deletes from the bottom so the indexes of rows still to be deleted do not shift; if
        // every row is empty, all rows are removed.
        int vrCOunt = getValidRowCount();
        // Search from bottom
        for (int r = _numRows - 1; r > vrCOunt - 1; r--)
            deleteRow(r);
    }
}
