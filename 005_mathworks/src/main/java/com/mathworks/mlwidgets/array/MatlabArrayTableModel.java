/*
 * Wraps the model that ValueTableModel supplies for a variable name in a resizing table, and turns
 * grid edits (cell writes, pastes, clears, row, column and region inserts and deletes) into MATLAB
 * statements run through fMatlab. Every statement converts the grid's 0-based indices to MATLAB's
 * 1-based ones and assigns the result back to the variable named fVarName. Status, type, size and
 * format queries go to fMVD. tableChanged switches the table's sizing rules while the data type is
 * 4 and restores them when it changes. setValuesAt shares a static table with
 * getHashedAssignmentRHS so a pasted value can reach MATLAB by key.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.spreadsheet.IBlockValueOperator;
import com.mathworks.widgets.spreadsheet.IColumnController;
import com.mathworks.widgets.spreadsheet.IDataClearer;
import com.mathworks.widgets.spreadsheet.IRegionController;
import com.mathworks.widgets.spreadsheet.IRowController;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;

import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A table model backed by data extracted from a Matlab variable.  updateData() asks
 * the underlying model to refresh its value.  tableChanged( TableModelEvent ) passes
 * the TableModelEvent on to its listeners, adjusting the table size when the variable
 * becomes or stops being a char array.
 * @see UpdatableData
 */
public class MatlabArrayTableModel extends ResizingTableModelWrapper
    implements IDataClearer, IRowController, IColumnController,
        IRegionController, IBlockValueOperator, UpdatableData {

    /**
     * Set to null by cleanup, so the query and listener methods must not be called after cleanup.
     */
    private MatlabVariableData fMVD = null;
    private String fVarName = null;
    Matlab fMatlab = new Matlab();
    /**
     * True while the type-4 sizing set up in tableChanged is in effect.
     */
    private boolean fIsChar = false;
    /**
     * Resizing parameters saved before type-4 sizing replaces them, and put back when it ends.
     */
    private int fOrigIncrement;
    private int fOrigBuffer;

    public MatlabArrayTableModel(String varName) {
        this(varName, true);
    }

    public MatlabArrayTableModel(String varName, boolean resizable) {
        // Both size limits are MatlabVariableData.MAX_LENGTH; the superclass stores the wrapped
        // model in fModel.
        super(ValueTableModel.getAuxillaryModel(varName), resizable, MatlabVariableData.MAX_LENGTH, MatlabVariableData.MAX_LENGTH);
        fVarName = varName;

        // If the wrapped model is not itself a MatlabVariableData, a separate instance for the
        // same name answers the queries.
        if (fModel instanceof MatlabVariableData) {
            fMVD = (MatlabVariableData)fModel;
        } else {
            fMVD = new MatlabVariableData(varName);
        }

        fMatlab = new Matlab();
        fOrigIncrement = fIncrementSize;
        fOrigBuffer=fBufferZoneSize;
    }

    public void cleanup() {
        fMVD.cleanup();
        fMVD = null;
        super.cleanup();
    }

    public String getColumnName(int column) {
        // Headers are 1-based, so column 0 is shown as "1".
        return Integer.toString(column + 1);
    }

    /**
     * Only for type 1, grows the variable when the edited cell lies outside the current data.
     * Example: last data row 2, last column 3, edit at (5, 1) gives "x(end+1:6, 1:end) = {''};"
     * and no column statement.
     */
    public void setValueAtPreMethod(int row, int col) { 
        //Check if the cell editing requires expanding the variable, and does the expansion if necessary.
        boolean resize = (getMatlabDataType()==1);
        if (resize) {
            if ((row <= getLastDataRow()) && (col <= getLastDataColumn())) {
                resize=false;
            }
            // The cell just right of single-row data, or just below single-column data, is left
            // for the edit itself to extend.
            if ((row==0) && (getLastDataRow()==0) && (col == getLastDataColumn()+1)) {
                resize = false;
            }
            if ((col==0) && (getLastDataColumn()==0) && (row==(getLastDataRow()+1))) {
                resize = false;
            }
        }
        
        if (resize) {  
            String increaseRows = "";
            String increaseColumns = "";
            if (row > getLastDataRow()) {
                increaseRows = fVarName + "(end+1:" + (row+1) + ", 1:end) = {''};";
            }
            if (col > getLastDataColumn()) {
                increaseColumns = fVarName + "(1:end, end+1:" + (col+1) + ") = {''};";
            }
            // Row and column growth run as a single evaluation.
            fMatlab.evalNoOutput(increaseRows + increaseColumns);
       }

    }

    public int getMatlabDataType() {
        return fMVD.getType();
    }


    /**
     * Clears the bounding box of the given rows and columns, not each listed cell. Example: rows
     * {4, 1}, cols {0} on a type-0 variable x gives "x(2:5, 1:1) = 0;". Nothing happens if either
     * array is empty.
     */
    public void clearRegion(int[] rows, int[] cols) {
        if (rows.length > 0 & cols.length > 0) {
            int maxRow = -1;
            int minRow = Integer.MAX_VALUE;
            int maxCol = -1;
            int minCol = Integer.MAX_VALUE;
            for (int i=0; i< rows.length; i++) {
                if (rows[i] < minRow) minRow = rows[i];
                if (rows[i] > maxRow) maxRow = rows[i];
            }
            for (int i=0;i<cols.length; i++) {
                if (cols[i] < minCol) minCol = cols[i];
                if (cols[i] > maxCol) maxCol = cols[i];
            }
            String clearedVal;
            // Type 1 is cleared with {''}; every other type is cleared with 0.
            if (getMatlabDataType() == 1) {
                clearedVal = "{''}";
            } else {
                clearedVal = "0";
            }
            fMatlab.evalNoOutput(fVarName + "(" + (minRow+1) + ":" + (maxRow+1) + ", " + (minCol+1) + ":" + (maxCol+1) + ") = " + clearedVal + ";");
        }
    }


    /**
     * Every areXxx check here returns true, so all insert, delete and set operations are always
     * offered.
     */
    public boolean areRowsDeletable(int[] rows) {
        return true;
    }

    //Style 0 shifts up/down, style 1 shifts left/right
    public void deleteRows(int[] rows) {
        // A null column argument becomes ':', so whole rows are removed.
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(null), 0);
    }

    public boolean areRowsInsertable(int[] rows) {
        return true;
    }

    public void insertRows(int[] rows) {
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(null), 0);
    }

    public boolean areColumnsDeletable(int[] cols) {
        return true;
    }

    public void deleteColumns(int[] cols) {
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(null), createArrayArgFromRowsCols(cols), 1);
    }

    public boolean areColumnsInsertable(int[] cols) {
        return true;
    }

    public void insertColumns(int[] cols) {
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(null), createArrayArgFromRowsCols(cols), 1);
    }

  
    public boolean isRegionInsertable(int[] rows, int[] cols, int style) {
        return true;
    }
    
    public void insertRegion(int[] rows, int[] cols, int style) {
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(cols), style);
    }

    public boolean isRegionDeletable(int[] rows, int[] cols, int style) {
        return true;
    }
    
    public void deleteRegion(int[] rows, int[] cols, int style) {
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(cols), style);
    }

    /**
     * null means every index and becomes ':'. An empty array yields null, which makes
     * executeDeleteInsertCommand do nothing. Otherwise {0, 2} becomes "[1, 3]".
     */
    private String createArrayArgFromRowsCols(int[] rowsOrCols) {
        if (rowsOrCols == null) {
            return "':'";
        } else if (rowsOrCols.length == 0) {
            return null;
        } else {
            //Need to add 1 because Matlab is 1 based, whereas these indices are 0 based
            int len = rowsOrCols.length;
            StringBuffer s = new StringBuffer("[");
            for (int i=0;i<len;i++) {
                s = s.append(Integer.toString(rowsOrCols[i] + 1));
                if (i<len-1) s = s.append(", ");
            } 
            return s.append("]").toString();
        }
    }

    /**
     * Example: deleteRows({1}) on x runs "x = arrayviewfunc('removerowsorcolumns', x, [2], ':',
     * 'up/down');". Any style other than 0 or 1 passes 'none'.
     */
    private void executeDeleteInsertCommand(String command, String rowArgString, String colArgString, int style) {
        //If either argument is null, don't do anything.
        if ((rowArgString != null) && (colArgString != null)) {
            String directionArg = "'none'";
            if (style == 1) {
                directionArg = "'left/right'";
            }
            if (style == 0) {
                directionArg = "'up/down'";
            }            
            fMatlab.evalNoOutput(fVarName + " = arrayviewfunc(" + "'" + command + "'" + ", " + fVarName + ", " + rowArgString + ", " + colArgString + ", " + directionArg + ");");
        }
    }

    public String getVariableName() {
        return fVarName;
    }

    public int getStatus() {
        return fMVD.getStatus();
    }

    int getType() {
        return fMVD.getType();
    }

    int getVarWidth() {
        return fMVD.getVarWidth();
    }

    int getVarHeight() {
        return fMVD.getVarHeight();
    }

    public void setFormat(int formatCode) {
        fMVD.setFormat(formatCode);
    }

    public int getFormat() {
        return fMVD.getFormat();
    }

    MatlabVariableData getMatlabVariableData() {
        return fMVD;
    }

    public Object[][] getValuesAt(int row, int column, int height, int width) {
        return null;
    }
    
    public boolean areValuesSettable(int row, int column, int height, int width) {
        return true;
    }
 

    /**
     * Builds a MATLAB literal with ", " between columns and ";" between rows, in brackets, or
     * braces for type 1. Example: {{1, 2}, {3, 4}} at row 0, column 1 gives "[1, 2;3, 4]" assigned
     * to x(1:2,2:3).
     */
    public void setValuesAt(Object[][] values, int row, int column) {
        boolean isOrientationNeeded = getMatlabDataType() == 4;
        if ((values != null) && (values.length > 0)) {

            String startChar = "[";
            String endChar = "]";
            if (getMatlabDataType() == 1) {
                startChar = "{";
                endChar = "}";
            }

            StringBuffer insertVal = new StringBuffer(startChar);

            for (int i=0; i<values.length;i++) {
                Object[]valueRow = values[i];
                int colLength = valueRow.length;
                for(int j=0; j<colLength; j++) {
                    // For type 4, each value is single-quoted with embedded quotes doubled, so
                    // "it's" becomes 'it''s'.
                    if (isOrientationNeeded) {
                        insertVal.append("'");
                        insertVal.append(String.valueOf(valueRow[j]).replaceAll("'", "''"));
                    } else {
                        insertVal.append(valueRow[j]);
                    }
                    if (isOrientationNeeded) {
                        insertVal.append("'");
                    }
                    if (j<colLength - 1) {
                        insertVal.append(", ");
                    } else if (i<values.length - 1) {
                        insertVal.append(";");
                    }
                }
            }

            insertVal.append(endChar);
            // The literal is not written into the statement; it is stored under a fresh key, and
            // the statement passes only the key to getHashedAssignmentRHS, whose string eval then
            // evaluates.
            int newHashValue = sNextHashValue++;
            sAssignmentHash.put(new Integer(newHashValue), insertVal.toString());

            String rowBracket = null;
            String colBracket = null;
            // With no index brackets, a type-4 paste replaces the whole variable.
            if (isOrientationNeeded) {
                rowBracket = "";
                colBracket = "";
            } else {
                rowBracket = "(" + Integer.toString(row + 1) + ":" + Integer.toString(row + values.length) + ",";
                colBracket = Integer.toString(column + 1) + ":" + Integer.toString(column +values[0].length) + ")";
            }
            String setStatement = getVariableName() + rowBracket + colBracket + " = eval(com.mathworks.mlwidgets.array.MatlabArrayTableModel.getHashedAssignmentRHS(" + newHashValue + ").toString);";
            String errorMsg = null;
            // When more than one cell is pasted, a failure shows the general paste message instead
            // of MATLAB's own error text.
            if (values.length > 1 || values[0].length > 1) {
                errorMsg = ArrayUtils.getResource("alert.PasteGeneralIncompatability");
            }
            // eval runs with a completion handler, so errors arrive later in EvalHandler rather
            // than at this call.
            fMatlab.eval(setStatement, new EvalHandler(errorMsg));
        }
    }

    /**
     * Shared by all instances; each entry stays until getHashedAssignmentRHS fetches it.
     */
    private static Hashtable sAssignmentHash = new Hashtable();
    /**
     * Keys count up from Integer.MIN_VALUE, one per paste.
     */
    private static int sNextHashValue = Integer.MIN_VALUE;

    //Public static so it can be called by eval
    public static final String getHashedAssignmentRHS(int index) {
        // Each entry is removed once read, so a second call with the same index returns null.
        Integer i =  new Integer(index);
        String s = (String)sAssignmentHash.get(i);
        sAssignmentHash.remove(i);
        return s;
    }

    class EvalHandler implements CompletionObserver {
        String fErrorMessage;

        EvalHandler(String errorMessage) {
            fErrorMessage = errorMessage;
        }
        public void completed(int execStatus, Object result) {
            // An alert is shown only when the status is nonzero and the result is a String; other
            // failures show nothing.
            if (Matlab.getExecutionStatus(execStatus) != 0) {
                if (result instanceof String) {                
                    ArrayUtils.arrayViewAlert(null, (fErrorMessage != null) ? fErrorMessage : (String)result);
                } 
            }
        }
    }

    /**
     * When type 4 appears, saves the sizing, sets the increment to 1 and the buffer to 0, sizes
     * the table to the model's exact row and column counts, and fires a structure change. When
     * type 4 goes away, restores the saved sizing and resets the table to 48 by 48. In both cases
     * the incoming event is swallowed.
     */
    public void tableChanged(TableModelEvent e) {
        if (! fIsChar) {
            if (getMatlabDataType() == 4) {
                fIsChar=true;
                fOrigIncrement = fIncrementSize;
                fOrigBuffer = fBufferZoneSize;
                fIncrementSize=1;
                fBufferZoneSize=0;
                fCurrentTableHeight = fModel.getRowCount();
                fCurrentTableWidth = fModel.getColumnCount();
                fireTableStructureChanged();
                //don't pass this event up, since we will get the next tableChanged event to do that only.
                e = null;
            }
        } else {  //if fIsChar
            //turn off our special formatting for this variable.
            if (getMatlabDataType() != 4) {
               fIsChar=false;
               fIncrementSize=fOrigIncrement;
               fBufferZoneSize=fOrigBuffer;
               fCurrentTableHeight=48;
               fCurrentTableWidth=48;
               e = null; //don't pass this event up, since resetting all the variables will cause it to happen anyway.
               fireTableStructureChanged();
            }               
        }
        // The event is passed on only when neither switch happened.
        if (e != null) { // A null event is used when specialized cases cause for a fireTableStructureChanged
            super.tableChanged(e);
        }
    }

    public void updateData() {
        // Only a ValueTableModel is refreshed; any other wrapped model is left unchanged.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel)fModel).updateData();
        }
    }

    public void addUnderlyngTableModelListener(TableModelListener listener) {
        // Listeners attach to fMVD, not to this wrapper, so they see its events before any
        // resizing.
        fMVD.addTableModelListener(listener);
    }

    public void removeUnderlyngTableModelListener(TableModelListener listener) {
        fMVD.removeTableModelListener(listener);
    }

}
