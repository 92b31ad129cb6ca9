/*
 * Backs a three-column table (row number, description, action) whose cells live in a Hashtable
 * keyed by "row,col" strings, where an empty cell is simply an absent key. The model builds its
 * own column model: a fixed-width row header column, and two text columns that share one cell
 * editor. Row operations such as insert, delete, swap and bulk set move entries between keys,
 * renumber column 0 through updateRowHeaderIndex, and then fire the matching table events.
 * setValueAt trims its input, removes the key for empty text, and keeps the replaced value in
 * lastCellValue.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ActionTableModel extends AbstractTableModel {
    /**
     * Row count reported to the table; the int constructors never set it below 1, but the array
     * constructor and setStringArray can make it 0.
     */
    private int                    _numRows;
    private static final int       _numCols = 3;

    /**
     * Maps getHashKey(row, col) to a String; column 0 holds the 1-based row number and a missing
     * key reads as null.
     */
    private Hashtable              _data;
    private TableColumnModel       _columnModel;
    // editor for the text area cells
    private TruthTableCellEditor   textAreaEditor = new TruthTableCellEditor();
    // renderer for the row header (#) column
    private TruthTableRowHeaderRenderer    firstColumnRenderer;
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    private String lastCellValue;

    public static final int         CIDX_ROW_HEADER   = 0;
    public static final int         CIDX_DESCRIPTION  = 1;
    public static final int         CIDX_ACTION       = 2;

    /**
     * Copies contents[i][0] into the description column and contents[i][1] into the action column,
     * so each inner array needs at least two entries; row numbers are filled afterwards by
     * initializeTableModel.
     */
    public ActionTableModel(String [][] contents) 
    {
        _numRows = contents.length;
        _data = new Hashtable();

        for (int i=0; i<_numRows; i++) {
            for (int j=1; j<_numCols; j++) {
                setValueAt(contents[i][j-1], i, j);
            }
        }
        
        initializeTableModel();
    }

    /**
     * Any r below 1 is raised to 1, so the table starts with at least one empty row.
     */
    public ActionTableModel(int r)
    {
        if(r >= 1)
            _numRows = r;
        else
            _numRows = 1;

        _data = new Hashtable();
        initializeTableModel();
    }

    public ActionTableModel()
    {
        _numRows = 1;
        _data = new Hashtable();
        initializeTableModel();
    }
    
    /**
     * The header column is 30 pixels with equal min and max, so it cannot be resized; the
     * description column (preferred 160) and action column (preferred 390) may shrink to 80.
     */
    private void initializeTableModel()
    {
        TruthTableCellRenderer truthRender = new TruthTableCellRenderer(false);
        
        // first column renderer is row header (#)
        firstColumnRenderer = new TruthTableRowHeaderRenderer();
        firstColumnRenderer.setConditionTable(false);
        firstColumnRenderer.setColumnToolTipOffset(1);
        
        // Initialize table column model
        _columnModel = new DefaultTableColumnModel();
        // A null editor here plus isCellEditable returning false for column 0 keeps row numbers
        // read-only.
        TableColumn tc = new TableColumn(ActionTableModel.CIDX_ROW_HEADER, 30, this.firstColumnRenderer, null);
        tc.setMaxWidth(30);
        tc.setMinWidth(30);
        tc.setHeaderValue("#");
        _columnModel.addColumn(tc);

        tc = new TableColumn(ActionTableModel.CIDX_DESCRIPTION, 160, truthRender, this.textAreaEditor);
        tc.setMinWidth(80);
        tc.setHeaderValue(res.getString("truthTable.ActionTableDescriptionText"));
        _columnModel.addColumn(tc);
        
        tc = new TableColumn(ActionTableModel.CIDX_ACTION, 390, truthRender, this.textAreaEditor);
        tc.setMinWidth(80);
        tc.setHeaderValue(res.getString("truthTable.ActionTableActionText"));
        _columnModel.addColumn(tc);

        // update all row number
        this.updateRowHeaderIndex(0);
    }

    public TableColumnModel getColumnModel(){
        return _columnModel;
    }

    public int getColumnCount() {
        return _numCols;
    }

    public int getRowCount() {
        return _numRows;
    }

    /**
     * Index 3 or more prints a warning and returns null; other indexes return the header text set
     * in initializeTableModel.
     */
    public String getColumnName(int idx) {
        if (idx >= _numCols) {
          System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
          return null;
        }

        return (String)(_columnModel.getColumn(idx).getHeaderValue());
    }

    /**
     * Value that the latest setValueAt replaced or removed, or null if that cell was empty before.
     */
    public String getLastCellValue(){
        return lastCellValue;
    }

    public Object getValueAt(int i, int j) {
        Object v = _data.get(this.getHashKey(i, j));
        return v;
    }

    /**
     * The value must be a String or null, because it is cast without a check; for example "  x "
     * is stored as "x", and null or blank text removes the key.
     */
    public void setValueAt(Object o, int i, int j) {
        String val;
        String prevValue;
        
        if (o == null) 
            val = "";
        else
            val = ((String) o).trim();

        Object key = this.getHashKey(i,j);

        if (val.length() > 0) {
            prevValue = (String)_data.put(key, val);
        } else {
            prevValue = (String)_data.remove(key);
        }
        
        lastCellValue = prevValue;
        // perform the change only if the value is really changed
        if (!val.equals(prevValue) && !(prevValue == null && val.length() ==0) ) {
            fireTableCellUpdated(i, j);
        }
    }

    /**
     * Builds keys such as "2,1" for row 2, column 1; Hashtable compares String keys by content, so
     * a freshly built key finds the stored entry.
     */
    private Object getHashKey(int r, int c)
    {
        return new String(new StringBuffer().append(r).append(",").append(c).toString());
    }

    // update row header index
    private void updateRowHeaderIndex(int start){
        // Writes "start+1" up to "_numRows" into column 0, overwriting whatever number was there.
        for (int rowIdx = start; rowIdx < _numRows; rowIdx++) {
            this._data.put(getHashKey(rowIdx, 0), String.valueOf(rowIdx + 1));
        }
    }

    /**
     * Out-of-range rows are ignored. Every column, the header included, moves up one row below the
     * deleted one. For example, with 3 rows, deleting row 0 moves rows 1 and 2 to rows 0 and 1,
     * and renumbering then rewrites them as "1" and "2".
     */
    public void deleteRow(int row) {
        if(row < 0 || row >= _numRows) return;
        Object tmpData;
        // move everything below row up one row
        for(int i = 0; i < ActionTableModel._numCols; i++){
            this._data.remove(this.getHashKey(row, i));
            for(int j = row+1; j < _numRows; j++){
              tmpData = this._data.remove(this.getHashKey(j, i));
              if(tmpData != null) this._data.put(this.getHashKey(j-1, i), tmpData);
            }
        }
        _numRows--;
        updateRowHeaderIndex(row);
        this.fireTableRowsDeleted(row, row);
    }
    
    /**
     * Appends an empty row; only its number in column 0 needs writing.
     */
    public void addRow(){
        // add one more row to the end of the table
        _numRows++;
        updateRowHeaderIndex(_numRows-1);
        this.fireTableRowsInserted(_numRows-1, _numRows-1);
    }
    
    /**
     * Only the data columns are shifted, working from the bottom up so each entry is moved before
     * its target key is overwritten. Column 0 is rebuilt by renumbering from atRow, which also
     * numbers the new last row. For example, with 2 rows and atRow 0, row 1 moves to 2, row 0
     * moves to 1, and row 0 is left empty.
     */
    public void addRow(int atRow){
        // add one more row at index atRow
        // move everything from atRow on down one row
        // atRow == _numRows is ok too (makes this work for adding to beginning & end of table)
        if(atRow > _numRows || atRow < 0) return;
        Object tmpData;

        for(int i = 1; i < _numCols; i++){
            for(int j = _numRows; j > atRow; j--){
              tmpData = this._data.remove(this.getHashKey(j-1, i));
              if(tmpData != null) this._data.put(this.getHashKey(j, i), tmpData);   
            }
        }
        _numRows++;
        updateRowHeaderIndex(atRow);
        this.fireTableRowsInserted(atRow, atRow);
    }
    
    public void switchRow(int row1, int row2) {
        if(row1 == row2 || row1 < 0 || row2 < 0 || row1 >= _numRows || row2 >= _numRows) return;
        // this switches information about row1 and row2,
        // the numbers appearing for each row in the table remain constant
        Object tmpData1, tmpData2;
        Object rowKey1, rowKey2;
        
        // Both entries are removed before either is put back, so an empty cell swaps correctly
        // with a filled one and stays absent.
        for(int i = 1; i < _numCols; i++){
            rowKey1 = this.getHashKey(row1, i);
            rowKey2 = this.getHashKey(row2, i);
            tmpData1 = this._data.remove(rowKey1);
            tmpData2 = this._data.remove(rowKey2);
            if(tmpData1 != null) this._data.put(rowKey2, tmpData1);
            if(tmpData2 != null) this._data.put(rowKey1, tmpData2);
        }
        this.fireTableRowsUpdated(row1, row1);
        this.fireTableRowsUpdated(row2, row2);
    }
    
    /**
     * Returns {description, action}, with null for empty cells.
     */
    public String []getRowData(int row){
        // get a row of data, doesn't include the first column (which is row number column)
        String []rowData = new String[_numCols-1];//first col is num
        for(int i = 1; i < _numCols; i++)
            rowData[i-1] = (String)this.getValueAt(row, i);
        return rowData;
    }
    
    /**
     * Each cell goes through setValueAt, so values are trimmed and per-cell events fire before the
     * row update; rowData needs at least two entries.
     */
    public void setRow(String []rowData, int row){
        if(rowData == null) return;
        for(int i = 1; i < _numCols; i++)
            if(rowData[i-1] != null)
                this.setValueAt(rowData[i-1], row, i);
            else
                this.setValueAt(null, row, i);
        this.fireTableRowsUpdated(row, row);
    }
    
    /**
     * Cached on first use; every column reports String.
     */
    static Class stringClass;
    public Class getColumnClass(int column) {
        
        if (stringClass == null) {
            stringClass = classForName("java.lang.String");
        }
        return stringClass;
    }
    

    /**
     * Because the editor is shared, the handler applies to both text columns.
     */
    public void setKeyHandler(TruthTableCellKeyHandler keyHandler){
        textAreaEditor.setKeyHandler(keyHandler);
    }
    public void unsetKeyHandler(TruthTableCellKeyHandler keyHandler){
        textAreaEditor.unsetKeyHandler(keyHandler);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // only row header column is not editable
        if (columnIndex == 0)
            return false;
        return true;
    }
    
    /**
     * Returns rows by 2 in the same {description, action} order that setStringArray reads, with ""
     * for empty cells.
     */
    public String [][]getStringArray(){
        // data columns only (first col is row num)
        int rows = this._numRows;
        String[][]retVal = new String[rows][2];
        for(int i = 0; i < rows; i++)
            for(int j = 0; j < 2; j++){
                retVal[i][j] = (String)this.getValueAt(i, j+1);
                if(retVal[i][j] == null) retVal[i][j] = "";
            }
        return retVal;
    }
    
    /**
     * A null or empty array yields 0 rows, and every row is deleted. If the first inner array does
     * not have exactly 2 entries, nothing changes. Otherwise the row count is matched by appending
     * rows or repeatedly deleting row 0, and then every cell is overwritten. For example, going
     * from 3 rows to a 1-row array deletes row 0 twice, then sets row 0.
     */
    public void setStringArray(String [][]toSet){
        int rows;
        if(toSet == null || toSet.length < 1)
            rows = 0;
        else if(toSet[0].length != 2)
            return;
        else
            rows = toSet.length;
        int rowDif = rows - this._numRows;
        if(rowDif > 0)
            for(int i = 0; i < rowDif; i++)
                this.addRow();
        else if(rowDif < 0)
            for(int i = 0; i < -rowDif; i++)
                this.deleteRow(0);
        for(int i = 0; i < rows; i++)
            for(int j = 1; j < ActionTableModel._numCols; j++)
                this.setValueAt(toSet[i][j-1], i, j);
    }
    
    private int getValidRowCount(){
        // get the # of rows that are valid, don't count trailing rows that are completely empty
        int validCount = 0;    
        for(int i = this._numRows-1; i >= 0; i--){
            boolean rowEmpty = true;
            for(int j = 1; j < ActionTableModel._numCols; j++){
                Object o = this.getValueAt(i,j);
                if(o != null){
                    rowEmpty = false;
                    break;
                }
            }
            if(rowEmpty)
                continue;
            else
                return i+1;
        }
        return validCount;
    }
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String str0) {
        try {
            return Class.forName(str0);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
