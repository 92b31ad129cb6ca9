package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A TableModel for Predicate Table
 *
 */
class PredicateTableModel extends AbstractTableModel
{
    private int             _numRows;
    private int             _numCols;
    private Hashtable       _data;

    /**
     * This property holds the predicate table column model
     */
    private TableColumnModel    _columnModel;

    /**
     * The cell renderer and editor for true/false columns
     */
    private TrueFalseCellRenderer trueFalseRenderer;
    private TruthTableRowHeaderRenderer firstColumnRenderer;
    private TruthTableColumnHeaderRenderer columnHeaderRenderer;
    private TruthTableCellEditor textAreaEditor = new TruthTableCellEditor();
    private TrueFalseCellEditor trueFalseEditor;

    /**
     * Resource bundle
     */
    private static ResourceBundle res =
            	ResourceBundle.getBundle(
                "com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    private String lastCellValue;

    public static final int CIDX_ROW_HEADER = 0;
    public static final int CIDX_DESCRIPTION = 1;
    public static final int CIDX_CONDITION = 2;
    public static final int CIDX_TABLE_START = 3;
    
    /* ********************************************************************
     * Constructor
     * ********************************************************************/
    public PredicateTableModel(String[][] cellValues)
    {
        // make sure we have the correct number of columns
        // note that cellValues contains one column less than default model
        _numRows = cellValues.length;
        // The model keeps one extra leading column (the row header at 0), so cellValues[i][j - 1]
        // lands in model column j. cellValues must have at least one row.
        _numCols = cellValues[0].length + 1;
        
        // Sparse storage keyed by "row,col": only non-empty trimmed strings are kept, and an
        // absent key reads back as null.
        _data = new Hashtable();
        for (int i = 0; i < _numRows; i++) {
            for (int j = 1; j < _numCols; j++) {
                setValueAt(cellValues[i][j - 1], i, j);
            }
        }
        initializeTableModel();
    }

    public PredicateTableModel(int rows, int cols) {
        // At least 2 rows (one condition row plus the trailing actions row) and 4 columns (row
        // header, description, condition, one D column).
        _numRows = (rows >= 2) ? rows : 2;
        _numCols = (cols >= 4) ? cols : 4;
        
        _data = new Hashtable();
        initializeTableModel();
    }

    public PredicateTableModel() {
        _numRows = 2;
        _numCols = 4;
        _data = new Hashtable();
        initializeTableModel();
    }

    private void initializeTableModel() {
        TruthTableCellRenderer textAreaRenderer = new TruthTableCellRenderer(true);
        trueFalseEditor = new TrueFalseCellEditor();
        
        _columnModel = new DefaultTableColumnModel();

        // create column renderer once for all columns
        trueFalseRenderer = new TrueFalseCellRenderer();

        // Add tooltip to row header
        firstColumnRenderer = new TruthTableRowHeaderRenderer();
        firstColumnRenderer.setConditionTable(true);
        firstColumnRenderer.setColumnToolTipOffset(2);
        
        columnHeaderRenderer = new TruthTableColumnHeaderRenderer();

        // The row header column is fixed at 30 pixels and has no editor.
        TableColumn firstColumn = new TableColumn(CIDX_ROW_HEADER, 30, firstColumnRenderer, null);
        firstColumn.setMaxWidth(30);
        firstColumn.setMinWidth(30);
        firstColumn.setHeaderValue(" ");
        _columnModel.addColumn(firstColumn);
        
        // create ROW DESCRIPTION column
        TableColumn descriptionColumn = new TableColumn(CIDX_DESCRIPTION, 160,
                                                    textAreaRenderer,
                                                    textAreaEditor);
        descriptionColumn.setMinWidth(80);
        descriptionColumn.setHeaderValue(
            res.getString("truthTable.PredicateTableDescriptionText"));
        descriptionColumn.setHeaderRenderer(columnHeaderRenderer);
        _columnModel.addColumn(descriptionColumn);
        
        // create CONDITION column
        TableColumn conditionColumn = new TableColumn(CIDX_CONDITION, 160,
                                                    textAreaRenderer,
                                                    textAreaEditor);
        conditionColumn.setMinWidth(80);
        conditionColumn.setHeaderValue(
            res.getString("truthTable.PredicateTableConditionText"));
        conditionColumn.setHeaderRenderer(columnHeaderRenderer);
        _columnModel.addColumn(conditionColumn);

        // real editable T/F columns begin from CIDX_TABLE_START
        for (int i = CIDX_TABLE_START; i < _numCols; i++) {
            TableColumn column = new TableColumn(i, 30,
						 trueFalseRenderer,
						 trueFalseEditor);
            column.setMinWidth(30);
            // The D label counts from the first T/F column; model column 3 is "D1" and column 5 is
            // "D3".
            column.setHeaderValue("D" + Integer.toString(i - CIDX_TABLE_START + 1));
            column.setHeaderRenderer(columnHeaderRenderer);
            _columnModel.addColumn(column);
        }

        // Numbers rows 1.. and blanks the last row's header.
        updateRowHeaderIndex(0);
        
        // update the last row
        for (int j = 0; j < 2; j++) {
            // Clearing column 0 removes the "" header just stored, so the last row's header cell
            // reads back as null.
            setValueAt(null, _numRows - 1, j);  // clear the last row
        }

        // The last row's description and condition cells hold fixed label text and are not
        // editable.
        setValueAt(res.getString("truthTable.PredicateTableLastActNum"),
            _numRows - 1, CIDX_CONDITION);
        setValueAt(res.getString("truthTable.PredicateTableLastRowDes"),
            _numRows - 1, CIDX_DESCRIPTION);
    }

    /* ********************************************************************
     * Implement TableModel Interface
     * ********************************************************************/
     public TableColumnModel getColumnModel() {
        return _columnModel;
     }

    /**
     * Method to return the number of columns of this table.
     */
    public int getColumnCount() {
        return _numCols;
    }

    /**
     * Method to return the number of rows of this table.
     */
    public int getRowCount() {
        return _numRows;
    }

    /**
     * Return the column name at idx. The column name is decided
     * by its location in the table view, therefore it will return
     * the tableView.column(idx).getHeaderValue.
     */
    public String getColumnName(int idx) {
        if (idx >= _numCols) {
			System.out.println("Warning: getColumnName(idx), idx exceeds the max column index.");
			return null;
		}

	// Columns can be gated, therefore convert idx to modelIndex
	// Because of the _addedColumn, take care of 0
	int midx = transformColumnNumber(idx);
	// View position is idx - 1, floored at 0, so idx 0 and idx 1 both read position 0, and idx 2
	// reads position 1.
	if (midx < 0) { midx = 0; }

        return (String ) _columnModel.getColumn(midx).getHeaderValue();
     }
     
    public String getLastCellValue() {
		return lastCellValue;
	}

    /**
     * Get value at row, col. Col is modelIndex, so in the client we 
     * should always use a Column's modelIndex to get value, but into
     * the same column's viewIndex when changing anything in the 
     * renderer and editor in the case that Column gating is used!
     */
    public Object getValueAt(int row, int col) {
         return _data.get(getHashKey(row, col));
    }

    /**
     * Used by PredicateTableEditor.setFirstColumnSpecRowTextRed()
     * and setFirstcolumnExecOrderTextRed()
     */
    public void setFirstColumnSpecRowTextRedColor(int row) {
	firstColumnRenderer.setRowColor(row);
    }

    /**
     * Set the undefined-action columns' header text color to red
     */
    public void setColumnHeaderTextRedColor(int hmi) {
		columnHeaderRenderer.setColumnColor(hmi);
    }

    /**
     * Set value at row, col. Col is the model index, so in the client we 
     * should always use a Column's modelIndex to set value, but into
     * the same column's viewIndex when changing anything in the 
     * renderer and editor in the case that Column gating is used!
     */
    public void setValueAt(Object aValue, int row, int col) {
        // check if isCellEditable and value changed before call this method
	    String newValue;
	    String oldValue;
	    // Null and blank values delete the cell, so nothing but non-empty trimmed strings is ever
	    // stored. A non-String value throws ClassCastException.
	    if (aValue == null) {
	        newValue = "";
		} else {
			newValue = ((String) aValue).trim();
		}

	    if (newValue.length() > 0) {
		    oldValue = (String) _data.put(getHashKey(row, col), newValue);
		} else {
		    oldValue = (String) _data.remove(getHashKey(row, col));
		}

        // Records the previous value even when nothing changed.
        lastCellValue = oldValue;

	    // No event is fired for an unchanged value or for a blank written to an already empty
	    // cell.
	    if (newValue.equals(oldValue) || (oldValue == null && newValue.length() == 0)) {
		    return;
		}

        fireTableCellUpdated(row, col);
    }

    private Object getHashKey(int row, int col) {
        // Keys are compared by string equality, so a fresh key built on each call still finds the
        // stored entry.
        return new String(row + "," + col);
    }

    /**
     * Reset all Column modelIndex from idx to end and header text
     */
    private void updateColumnHeaderIndex(int idx) {
	// Only T/F columns carry D labels and are renumbered.
	if (idx < CIDX_TABLE_START) {
	    return;
	}
	for (int i = idx; i < _numCols; i++) {
	    // After an insert or delete, columns from idx on get their model index and D label reset
	    // from their position.
	    TableColumn column = _columnModel.getColumn(transformColumnNumber(i));
	    column.setModelIndex(i);
	    column.setHeaderValue("D" + Integer.toString(i - CIDX_TABLE_START + 1));
	}
    }

    /**
     * Reset row header value of all rows larger than row
     *
     */
    private void updateRowHeaderIndex(int row) {
        /* Note _numRows - 1 in order to discard last row */
	for (int i = row; i < _numRows - 1; i++) {
	    // Row headers are 1-based: row i shows i + 1.
	    _data.put(getHashKey(i, CIDX_ROW_HEADER), String.valueOf(i + 1));
	}
        /* Change final row header value to "" */
        _data.put(getHashKey(_numRows - 1, CIDX_ROW_HEADER), "");
    }

    /**
     * Delete a column of the table view
     */
    public void deleteColumn(int colIdx) {
	// Only T/F columns can be deleted. The description and condition columns are fixed.
	if (colIdx < CIDX_TABLE_START || colIdx >= _numCols) {
	    return;
	}

	// _columnModel contains only the predicate table column
	// model, therefore we dont need to consider _addedColumn
	// and can access it directly
	_columnModel.removeColumn(_columnModel.getColumn(transformColumnNumber(colIdx)));

	// Cells to the right move one column left. The loop runs in ascending order, so no cell is
	// moved onto before it is read.
	for (int r = 0; r < _numRows; r++) {
	    _data.remove(getHashKey(r, colIdx));
	    for (int c = colIdx + 1; c < _numCols; c++) {
		Object oldVal = _data.remove(getHashKey(r, c));
		if (oldVal != null) {
		    _data.put(getHashKey(r, c - 1), oldVal);
		}
	    }
	}
	
	_numCols--;
	updateColumnHeaderIndex(colIdx);
    }

    /**
     * Delete a row of the table view.
     * Cannot delete the last row!
     */
    public void deleteRow(int rowIdx) {
	// The trailing actions row cannot be deleted.
	if (rowIdx >= _numRows - 1 || rowIdx < 0) {
	    return;
	}

	// note in the predicate table, return null if there is nothing
	// it looks like a DefaultTableMode for gated columns "
	for (int c = CIDX_DESCRIPTION; c < _numCols; c++) {
	    _data.remove(getHashKey(rowIdx, c));
	    for (int r = rowIdx + 1; r < _numRows; r++) {
		Object oldVal = _data.remove(getHashKey(r, c));
		if (oldVal != null) {
		    _data.put(getHashKey(r - 1, c), oldVal);
		}
	    }
	}

	_numRows--;
	updateRowHeaderIndex(rowIdx);
	fireTableRowsDeleted(rowIdx, rowIdx);
    }

    /**
     * Add a column to the table view at the end
     * There is need to update column header text
     */
    public void addColumn() {
	_numCols++;
        TableColumn column = new TableColumn(_numCols - 1, 30,trueFalseRenderer,
            trueFalseEditor);
        column.setMinWidth(30);
        // After the increment, _numCols 5 gives "D2".
        column.setHeaderValue("D" + Integer.toString(_numCols - CIDX_TABLE_START));
        column.setHeaderRenderer(columnHeaderRenderer);
        _columnModel.addColumn(column);
    }

    /**
     * Add a column at a given idx of the table view
     */
    public void addColumn(int idx) {
	// idx == _numCols is allowed and appends a column.
	if (idx < CIDX_TABLE_START || idx > _numCols) {
	    return;
	}

	for (int r = 0; r < _numRows; r++) {
	    // Cells are shifted right starting from the far end, so no cell is overwritten before it
	    // is moved.
	    for (int c = _numCols; c > idx; c--) {
		Object oldVal = _data.remove(getHashKey(r, c - 1));
		if (oldVal != null) {
		    _data.put(getHashKey(r, c), oldVal);
		}
	    }
	}
	
	_numCols++;
	TableColumn column = new TableColumn(idx, 30,trueFalseRenderer,
            trueFalseEditor);
        column.setMinWidth(30);
        // The new TableColumn goes at the end of the column model. updateColumnHeaderIndex then
        // reassigns model indices and labels by position from idx on.
        _columnModel.addColumn(column);

	updateColumnHeaderIndex(idx);
    }

    /**
     * Add a row at the end of the table view, before the
     * appended "Actions" row
     */
    public void addRow() {
	// The new row goes just above the actions row. With 3 rows, the row-2 cells move to row 3 and
	// row 2 is left empty.
	_numRows++;
        
        for (int c = CIDX_DESCRIPTION; c < _numCols; c++) {
	    Object oldVal = _data.remove(getHashKey(_numRows - 2, c));
	    if (oldVal != null) {
		_data.put(getHashKey(_numRows - 1, c), oldVal);
	    }
        }

        updateRowHeaderIndex(_numRows - 2);
	fireTableRowsInserted(_numRows - 2, _numRows - 2);
    }

    /**
     * Add a row at the given idx of the table view.
     */
    public void addRow(int idx) {
	// idx may be the actions row; that row is then pushed down.
	if (idx >= _numRows || idx < 0) {
	    return;
	}

	for (int c = CIDX_DESCRIPTION; c < _numCols; c++) {
	    for (int r = _numRows; r > idx; r--) {
		Object oldVal = _data.remove(getHashKey(r - 1, c));
		if (oldVal != null) {
		    _data.put(getHashKey(r, c), oldVal);
		}
	    }
	}

	_numRows++;
	updateRowHeaderIndex(idx);
	fireTableRowsInserted(idx, idx);
    }

    /**
     * Switch two rows
     * It is assured that valid row indices are passed in.
     */
    public void switchRow(int idx1, int idx2) {
	// The actions row cannot be swapped. Column 0 is skipped because headers are positional.
	if (idx1 == idx2 || idx1 < 0 || idx2 < 0 || idx1 >= _numRows - 1 || idx2 >= _numRows - 1) {
	    return;
	}

	for (int i = CIDX_DESCRIPTION; i < _numCols; i++) {
	    Object key1 = getHashKey(idx1, i);
	    Object key2 = getHashKey(idx2, i);
	    Object val1 = _data.remove(key1);
	    Object val2 = _data.remove(key2);
	    // An absent value stays absent at its new position.
	    if (val1 != null) {
		_data.put(key2, val1);
	    } 
	    if (val2 != null) {
		_data.put(key1, val2);
	    }
	} 	    

        fireTableRowsUpdated(idx1, idx1);
        fireTableRowsUpdated(idx2, idx2);
    }

    /**
     * Switch two columns
     * It is assured that valid column indices are passed in.
     */
    public void switchColumn(int idx1, int idx2) {
	// Only T/F columns (from CIDX_TABLE_START) are swapped.
	if (idx1 == idx2 || idx1 < 3 || idx2 < 3 || idx1 >= _numCols || idx2 >= _numCols) {
	    return;
	}

	for (int i = 0; i < _numRows; i++) {
	    Object key1 = getHashKey(i, idx1);
	    Object key2 = getHashKey(i, idx2);
	    Object val1 = _data.remove(key1);
	    Object val2 = _data.remove(key2);
	    if (val1 != null) {
		_data.put(key2, val1);
	    } 
	    if (val2 != null) {
		_data.put(key1, val2);
	    }
	} 	    
    }

    /**
     * Return an String array of a row
     */
    public String[] getRowData(int idx) {
	// The row header is dropped, so entry c - 1 is model column c. Empty cells come back as null.
	String[] stringVec = new String[_numCols - 1];

	for (int c = 1; c < _numCols; c++) {
	    stringVec[c - 1] = (String ) getValueAt(idx, c);
	}
	return stringVec;
    }

    /**
     * Return an String array of a column
     */
    public String[] getColumnData(int idx) {
	String[] stringVec = new String[_numRows];

	for (int r = 0; r < _numRows; r++) {
	    stringVec[r] = (String ) getValueAt(r, idx);
	}
	return stringVec;
    }

    public void setRow(String[] rowData, int idx) {
	if (rowData == null) { return; }

	int len = rowData.length;
	// Extra entries are ignored. Entry i goes to model column i + 1, and a null entry clears the
	// cell.
	len = len < _numCols - 1 ? len : _numCols - 1;
	for (int i = 0; i < len; i++) {
	    String sx = rowData[i];
	    if (sx != null) {
		setValueAt(sx, idx, i + 1);
	    } else {
		setValueAt(null, idx, i + 1);
	    }
	}
	fireTableRowsUpdated(idx, idx);
    }

    public void setColumn(String[] colData, int idx) {
	if (colData == null) { return; }

	int len = colData.length;
	len = len < _numRows ? len : _numRows;

	// All entries but the last go to rows 0..len-2, and the last entry always goes to the actions
	// row. For example, with 3 entries and 5 rows, rows 0 and 1 and row 4 are set, while rows 2
	// and 3 are left untouched. colData needs at least one entry.
	for (int i = 0; i < len - 1; i++) {
	    String sx = colData[i];
	    if (sx != null) {
		setValueAt(sx, i, idx);
	    } else {
		setValueAt(null, i, idx);
	    }
	}
	// the last entry of colData always goes to the last row
	String sx = colData[colData.length - 1];
	if (sx != null) {
	    setValueAt(sx, _numRows - 1, idx);
	} else {
	    setValueAt(null, _numRows - 1, idx);
	}
    }
    /**
     * Return the Column data types
     */
    public Class getColumnClass(int c) {
        // Every column is String. The Class object is looked up once and cached in a static field.
        return (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    /**
     * The editing table cells will be determined by isCellEditable
     */
    public boolean isCellEditable(int row, int col) {
		// first col not editable; skip end action col and d0 col
        return ( (col != 0) && (row != _numRows - 1 || col >= CIDX_TABLE_START) );
    }

    /**
     * Return the data in a table as a String array
     * Note the table of predicate editor has one column
     * less than the table in the model!
     */
    public String[][] getStringArray() {
	int numRows = _numRows;
	int numCols = _numCols;

	String[][] data = new String[numRows][numCols - 1];
	for (int i = 0; i < numRows; i++) {
	    for (int j = 0; j < numCols - 1; j++) {
		// Array column j is model column j + 1, and empty cells become "".
		data[i][j] = (String) getValueAt(i, j + 1);
		if (data[i][j] == null) {
		    data[i][j] = "";
		}
	    }
	}

	// extra care for the last row
        data[numRows - 1][CIDX_ROW_HEADER] = "";
        data[numRows - 1][CIDX_DESCRIPTION] = "Actions";

        return data;
    }

    /**
     * Set the data in a table with a String array
     * The size of the array determines that of the table.
     * Note: the table in the editor has one column less
     * than the table in model!
     */
    public void setStringArray(String[][] data) {
	int numRows;
	int numCols;
	
	if (data == null || data.length < 1) {
	    // With null or empty data the table shrinks to 1 row and 3 columns, and nothing is
	    // written.
	    numRows = 1;
	    numCols = 3;
	} else {
	    numRows = data.length;
	    numCols = data[0].length + 1;
	}

	// A single-column array gives numCols 2 and leaves the table unchanged.
	if (numRows < 1 || numCols < 3) {
	    return;
	}

	int newRows = numRows - _numRows;
	// update rows and columns
	if (newRows > 0) {
	    for (int i = 0; i < newRows; i++) {
		// Rows are added above the actions row and removed from the top. deleteRow never removes
		// the last row, so at least one row is kept.
		addRow();
	    }
	} else if (newRows < 0) {
	    for (int i = 0; i < -newRows; i++) {
		deleteRow(0);
	    }
	}

	int newCols = numCols - _numCols;
	if (newCols > 0) {
	    for (int i = 0; i < newCols; i++) {
		addColumn();
	    }
	} else if (newCols < 0) {
	    for (int i = 0; i < -newCols; i++) {
		// Columns are removed from D1 onward.
		deleteColumn(3);
	    }
	}

	// Every row but the last is written in full. In the last row only the T/F cells are taken, so
	// its labels are kept.
	for (int i = 0; i < numRows - 1; i++) {
	    for (int j = 1; j < numCols; j++) {
		setValueAt(data[i][j - 1], i, j);
	    }
	}

        // extra care is needed for the last row header
	for (int i = 3; i < numCols; i++) {
	    setValueAt(data[numRows - 1][i - 1], numRows - 1, i);
	}
    }

    /**
     * Determine the valid row count, will always assume that the original
     * input table has a valid row header.
     */
    private int getValidRowCount() {
	// Returns one past the last non-actions row that has any non-empty cell, counting the actions
	// row. With content last in row 2, the result is 4; with no content, 1.
	int rc = 1;

	for (int i = _numRows - 2; i >= 0; i--) {
	    boolean isValid = false;
	    for (int j = 1; j < _numCols; j++) {
		if (getValueAt(i, j) != null) {
		    isValid = true; break;
		}
	    }

	    if (isValid == true) {
		rc = i + 2; break;
	    }
	}
	return rc;
    }

    /**
     * Determine the valid column count of a table
     */
    private int getValidColumnCount() {
        /* Initialize to 2 for two required cols: description and condition */
        int cc = 2;
	
	// Returns the model index of the rightmost T/F column with content in any row, or 2 if there
	// is none.
	for (int j = _numCols - 1; j >= 3; j--) {
	    boolean isValid =false;
	    for (int i = 0; i < _numRows; i++) {
		if (getValueAt(i, j) != null) {
		    isValid = true; break;
		}
	    }

	    if (isValid == true) {
		cc = j; break;
	    }
	}
	return cc;
    }

    /*======================================================
     * Push TruthTableCellKeyHandler to the cell editors
     *======================================================*/
    public void setKeyHandler(TruthTableCellKeyHandler handler) {
        // The same handler goes to both shared editors, so it covers every editable column.
        textAreaEditor.setKeyHandler(handler);
        trueFalseEditor.setKeyHandler(handler);
    }

    public void unsetKeyHandler(TruthTableCellKeyHandler handler) {
        textAreaEditor.unsetKeyHandler(handler);
        trueFalseEditor.unsetKeyHandler(handler);
    }

    /**
     * Set the shadeMode
     */
    public void setShadeMode(int shadeMode) {
	trueFalseRenderer.setShadeMode(shadeMode);
    }
    
    /**
     * All model column number should subtract 1 when accessing the
     * table column model
     */
    public int transformColumnNumber(int idx)
    {
	// Model column 3 sits at position 2 of the column model.
	return idx - 1;
    }

    static Class classForName(String className) {
        try { 
            return Class.forName(className); 
        } catch (ClassNotFoundException e){ 
            // Turns the checked exception into an unchecked error so that callers need no try
            // block.
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }
    static Class stringClass;
}
