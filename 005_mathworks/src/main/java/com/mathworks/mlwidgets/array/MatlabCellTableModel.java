/*
 * Shows a MATLAB cell array as a spreadsheet table model. It reads cell text from the MATLAB
 * workspace asynchronously and writes edits, pastes, clears, inserts and deletes back as MATLAB
 * commands run through fMatlab. On a miss in the fNewValues cache, getValueAt returns the previous
 * text (or "") and asks for up to 48 rows of that column at once. When the reply arrives, QVCO
 * fills the cache and fires updates for cells whose text changed. tableChanged moves the current
 * cache to fOldValues and starts an empty one, so each model change forces a refetch while older
 * text stays on screen, and replies meant for a replaced cache are dropped. Every command converts
 * the table's 0-based indices to MATLAB's 1-based ones.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.spreadsheet.IColumnController;
import com.mathworks.widgets.spreadsheet.IDataClearer;
import com.mathworks.widgets.spreadsheet.IMixedTypeDataHandler;
import com.mathworks.widgets.spreadsheet.IRegionController;
import com.mathworks.widgets.spreadsheet.IRowController;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * Table model for a Matlab cell array variable.
 */
public class  MatlabCellTableModel extends ResizingTableModelWrapper implements IDataClearer, IRowController, 
		IColumnController, IRegionController, IMixedTypeDataHandler, UpdatableData
{
    /**
     * The variable name is put as-is into every MATLAB command and every cache key built below.
     */
    private String fVarName = null;
    private Matlab fMatlab;
    /**
     * Holds the cell text fetched for the current model state, keyed by strings such as c{3,2}
     * with 1-based indices. A key that holds a placeholder means a lookup for it is already
     * pending.
     */
    private Hashtable fNewValues = new Hashtable();
    /**
     * Holds the cache of the previous model state. It supplies the text shown while a refetch is
     * pending and is the baseline QVCO compares against to decide whether a cell changed.
     */
    private Hashtable fOldValues = new Hashtable();
    /**
     * Supplies the first row of each fetch block; getDesiredRegion reads only element 0 of its
     * result.
     */
    private IRecordQueryInformant fQueryInformant = null;
    /**
     * Constructor for objects referencing a Matlab Variable.
     * @param vname The name of the Matlab Variable to reference.
     */        
    public MatlabCellTableModel(String vname)
    {
        // Delegates with respondToChangeRequests set to true.
        this(vname, true);
        fNewValues = new Hashtable();
        fOldValues = new Hashtable();
    }
    
	public MatlabCellTableModel(MatlabVariableData inModel)
    {
        this(inModel, true);
        fNewValues = new Hashtable();
        fOldValues = new Hashtable();
    }

    public MatlabCellTableModel(String vname, boolean respondToChangeRequests)
    {
        // The wrapped model is looked up by variable name here, while the MatlabVariableData
        // constructor below reads the name from the model it is given.
        super(ValueTableModel.getAuxillaryModel(vname), respondToChangeRequests);
        
        fVarName = vname;
        fQueryInformant = new RQI();
        fMatlab = new Matlab();
    }
	
	public MatlabCellTableModel(MatlabVariableData inModel, boolean respondToChangeRequests)
    {
        super(inModel, respondToChangeRequests);
        
        fVarName = inModel.getVariableName();
        fQueryInformant = new RQI();
        fMatlab = new Matlab();
    }
    
    public void setRecordQueryInformant(IRecordQueryInformant inInformant)
    {
        // Replaces the default RQI, so later cache misses in getValueAt start their fetch blocks
        // where this informant says.
        fQueryInformant = inInformant;
    }
    
	/**
     * Returns the name a column header.
     * This implementation returns the column number. 
     * Override this method to return some other column name identification.
     * @param column The column number.
     * @return The the column name.
     */
	public String getColumnName(int column){ return Integer.toString(column+1);  }
    
	/**
	 * Returns the Matlab data type (class) of the variable.
     * @return The Matlab data type of the variable.
	 */
	 public int getMatlabDataType() { return ((MatlabVariableData)fModel).getType(); }
    
	
	/**
	 * Returns the name of the variable.
     * @return The name of the variable.
	 */
	public String getVariableName() { return fVarName;} 
    
    /**
     * Returns the current status of a variable.
     * @return The current status.
     */
    public int getStatus(){ return  ((MatlabVariableData)fModel).getStatus(); }
    
    
    /**
	 * Sets the display format of the variable.
	 * @param format The new format.
	 */
	public void setFormat(int format) { ((MatlabVariableData)fModel).setFormat(format);}
    
	/**
	 * Returns the display format of the variable.
	 * @return The format of the variable.
	 */
	public int getFormat() {return ((MatlabVariableData)fModel).getFormat();}
    
    
  
     public void tableChanged(TableModelEvent inEvent)
     {
        // Rotates the caches: current values become the fallback set, and the empty map makes
        // every cell refetch on its next read. QVCO objects still pending hold the old map and
        // will discard their replies.
        fOldValues = fNewValues;
        fNewValues = new Hashtable();
        super.tableChanged(inEvent);
     }
     
     /**
      * Opens the cell at the given location with openvar.
      */
      public void openCellAt(int inRowIndex, int inColIndex){ 
          // Converts to 1-based indices; for variable c and table cell (0, 2) the command is
          // openvar('c{1,3}', c{1,3});.
          inColIndex++;
          inRowIndex++;
          fMatlab.eval("openvar("+"'"+fVarName + "{"+ inRowIndex + ","+ inColIndex + "}"+"', "+fVarName + "{"+ inRowIndex + ","+ inColIndex + "}" + 	");", (CompletionObserver) null);
      }
      
    /**
     * Sets the value of the variable at the given location in to string.
     * @param inValue The value.
     */
	public void setValueAt(Object inValue, int inRowIndex, int inColIndex){
        // setAs 0 treats the text as a MATLAB expression.
        setValueAt(inValue, inRowIndex, inColIndex, 0); 
    }
    
    /**
     * Sets the value of the variable at the given location in to string.
     * If the given string is empty space, leading spaces are preserved.
     * @param inValue The string value.
     */
    public void setMixedTypeValueAt(Object inValue, int inRowIndex, int inColIndex){
        // setAs 1 selects the evaluate-or-store-text path below.
        setValueAt(inValue, inRowIndex, inColIndex, 1); 
    }
    
    private void setValueAt(Object inValue, int inRowIndex, int inColIndex, int setAs){
        // An unchanged value sends no command. This comparison reads through getValueAt, which can
        // itself start a workspace lookup when the cell is not cached.
        if (inValue.equals(getValueAt(inRowIndex, inColIndex)))
        {
            return;
        }
        
        String stringVersion = inValue.toString();
        // Both an empty string and text made only of spaces count as blank.
        boolean allWhiteSpace = (stringVersion.trim().length() == 0 ? true : false);
        
        // From here the indices are 1-based, so table cell (1, 2) gives the target c{2, 3}.
        inRowIndex++;
        inColIndex++;
        String vn = fVarName + "{" + inRowIndex + ", " + inColIndex + "}";

        if (setAs == 1){ //mixed type: evaluate the text, falling back to storing it as a string
             
            if (allWhiteSpace) { 
                stringVersion = "'"+stringVersion+"'"; // keep whitespace-only input as a string
            }
            stringVersion = StringUtils.quoteSingleQuotes(stringVersion);
            // For variable c, cell (0, 1) and text abc this evaluates try, eval('c{1, 2} = abc;');
            // catch, c{1, 2} = 'abc'; end. A valid expression is stored as its value, and anything
            // that errors is stored as the text.
            fMatlab.eval("try, eval('"+vn+" = "+stringVersion+";');"+" catch, "+vn+" = '"+stringVersion+"';"+" end", (CompletionObserver) null);
            // End mixed setAs
        } else { 
            if (allWhiteSpace) {
                // Blank input becomes [], which empties the cell; otherwise the command would read
                // c{1, 2} =    ; which MATLAB cannot parse.
                stringVersion="[]";
            }

            // For cell (2, 0) and text 1+1 the command is c{3, 1} = 1+1; so the cell receives 2.
            // No completion observer is attached, unlike setValuesAt.
            fMatlab.eval(vn + " = " + stringVersion + "; ", (CompletionObserver) null);
        }
    }
    
    /**
     * Handles a paste reply: when the request's execution status is nonzero and the response is a
     * String, it shows an alert. The alert uses the preset message, or MATLAB's response text if
     * that message is null.
     */
    class EvalHandler implements CompletionObserver{
        String fErrorMessage = null;
        EvalHandler(String message){
            fErrorMessage = message;
        }
        public void completed(int id, Object response){
            if (Matlab.getExecutionStatus(id) != 0){
                if (response instanceof String){
                    ArrayUtils.arrayViewAlert(null, (fErrorMessage != null ? fErrorMessage : (String) response));
                }
            }
        }
    }

    public void  setValuesAt(Object[][] inValues, int rowIndex, int colIndex) {
        // Plain paste leaves the values unquoted, so each is read as a MATLAB expression and sent
        // through the 'assignmentPassthrough' mode.
        setValuesAt(inValues, rowIndex, colIndex, "assignmentPassthrough", false, ArrayUtils.getResource("cell.alert.PasteGeneralIncompatabilityExcel", MJUtilities.exciseAmpersand(SpreadsheetUtils.getPasteDataMenuResource()) ));
    }
	public void  setMixedTypeValuesAt(Object[][] inValues, int rowIndex, int colIndex) {
        // Mixed paste wraps each nonblank value in quotes as a char literal and uses the
        // 'createSpreadsheetValues' mode, with its own alert text.
        setValuesAt(inValues, rowIndex, colIndex, "createSpreadsheetValues", true, ArrayUtils.getResource("cell.alert.PasteGeneralIncompatability") );
    }
        
    private void setValuesAt(Object[][] inValues, int rowIndex, int colIndex, String function, boolean quoteEach, String errorMessage){
        int totalRows = inValues.length;        
        int totalCols = inValues[0].length;

        // Builds one command for the whole block. A 2x2 plain paste of 1,2 / 3,4 at table cell (1,
        // 0) into c yields c(2:3, 1:2) = arrayviewfunc('assignmentPassthrough', {1, 2, ; 3, 4, ;
        // });;
        if (totalRows > 0 && totalCols > 0)
        {
            StringBuffer valsToPaste = new StringBuffer("arrayviewfunc(" + "'" + function + "', {");
             
            for (int ndx = 0; ndx < totalRows; ndx++)  { 
                for (int ndy = 0; ndy < totalCols; ndy++)  { 
                    String valueToAdd = inValues[ndx][ndy].toString();
                    if (valueToAdd.trim().length() == 0){  //if whitespace, make each '[]'
                        valueToAdd = "[]";
                    } else {
                        if (quoteEach) {
                            valueToAdd = "'" + StringUtils.quoteSingleQuotes(valueToAdd) + "'"; // send the string wrapped in '' except if it is '[]'
                        }
                    }
                    // Each value is followed by ", " and each row ends with "; ", so the cell
                    // literal keeps the rows and columns of the pasted block.
                    valsToPaste.append(valueToAdd ).append(", ");
                }
                valsToPaste.append("; ");
            }
            valsToPaste.append("});");

            
            // Parentheses index the cell array itself, so the target range, sized exactly like the
            // pasted block, is replaced by the cells arrayviewfunc returns.
            String targetCells = fVarName + "("+(rowIndex+1)+":"+(rowIndex+totalRows)+ ", " + (colIndex+1)+":"+(colIndex+totalCols)+")";
            String cmd = targetCells + " = " + valsToPaste.toString() + ";";
            
            // EvalHandler turns a failed evaluation into an alert with this mode's message.
            fMatlab.eval(cmd, new EvalHandler(errorMessage));
        } 
    }
    
    /**
     *  Returns true if the value at the specified row and column is editable;
     *  otherwise returns false.
     */
    public boolean areValuesSettable(int row, int column, int height, int width)
    {
        // Every are* and is* predicate in this class returns true whatever its arguments.
        return true;
    }
    
    /**
     * Returns the Value of the variable at the given index.
     * @param inRowIndex the index of the value's row.
     * @param inColIndex the index of the value's column.
     * @return the value.
     */
     
   public Object getValueAt(int inRowIndex, int inColIndex)
   {
      super.getValueAt(inRowIndex, inColIndex);
        
      // Cells outside the underlying model are shown as empty
      if ((inColIndex < fModel.getColumnCount()) && (inRowIndex < fModel.getRowCount())) {
        Object retval = "";
        
        
        // The cache key uses 1-based indices with no space after the comma. The loop below builds
        // keys the same way, and the two formats must stay identical or lookups never hit.
        String var = "" + fVarName + "{" + (inRowIndex+1) + "," + (inColIndex+1) + "}";
        if (!fNewValues.containsKey(var))
        {
		    // On a miss, the value shown meanwhile is the previous state's text, or "" if there is
		    // none.
		    if (fOldValues.containsKey(var))
		    {
                retval = fOldValues.get(var);
		    }
		    
		    // Fetches a block of rows in this column. With the default RQI the block starts at the
		    // requested row itself.
		    int[] desiredRegion = getDesiredRegion(fQueryInformant.getForthcomingRequestRegion(inRowIndex));

            int size1 = ((desiredRegion[1] - desiredRegion[0]) + 1);
            Object[] tempvarvar  = new Object[size1];
            int[] rows  = new int[size1];
            int[] cols  = new int[size1];
            
            int ipos = 0;
            String suffix = "," + (inColIndex + 1) + "}";
            // Seeds each key with a placeholder so repaints during the pending lookup hit the
            // cache instead of sending another request. Keys already present keep their value but
            // are still refetched.
            for (int ndx = desiredRegion[0]; ndx <= desiredRegion[1]; ndx++)
        	{
			    String tempvar = "" + fVarName + "{" + (ndx + 1) + suffix;
			    if (!fNewValues.containsKey(tempvar))
			    {
					if (fOldValues.containsKey(tempvar))
					{
						fNewValues.put(tempvar, fOldValues.get(tempvar));
					}
					else
					{
						fNewValues.put(tempvar, "");
					}
				}
				tempvarvar[ipos] = tempvar;
                rows[ipos] = ndx;
                cols[ipos] = inColIndex;
			    ipos++;
			}

            // The lookup is asynchronous, so the caller gets only the fallback value, and the real
            // text arrives later through QVCO.
            lookupValueInMatlab(tempvarvar, rows, cols);
            return retval;
        }
        // On a cache hit the value may still be a placeholder if this cell's lookup has not
        // completed.
        retval = fNewValues.get(var);
        return retval;   
      } else {
          return "";
      }
    }
    
    /**
     * Returns a copy of the values.
     */
    public Object[][] getValuesAt(int rowIndex, int colIndex, int height, int width)
    {
        // Each cell is read through getValueAt, so uncached cells in the block return placeholders
        // and start lookups.
        Object[][] outValues = new Object[height][width];

        for (int x = 0; x < height; x++)
            {
                for (int y = 0; y < width; y++)
                    {
                        outValues[x][y] = getValueAt(rowIndex + x, colIndex + y);
                    }
            }
        return outValues;
    }
    
    private void lookupValueInMatlab(Object[] tempvarvars, int[] rows, int[] cols) {
        // Copies into a String array, the type getVariableShortStringReps takes; each element must
        // already be a String.
        String[] tempvars = new String[tempvarvars.length];
        for (int ndx = 0; ndx < tempvars.length; ndx++) {
            tempvars[ndx] = (String) tempvarvars[ndx];
        }

        WorkspaceCommands.getVariableShortStringReps(tempvars, new QVCO(tempvars, rows, cols));   
    }
    
    //Query Variable Completion Observer
    class QVCO implements CompletionObserver {
        String[] fNames;
        int[] fRows;
        int[] fCols;
        /**
         * Captures the map that was current when the lookup was sent. Because tableChanged swaps
         * in a new map, completed compares identities to drop replies for an older model state.
         */
        Hashtable fCache = fNewValues;
        public QVCO(String[] names, int[] rows, int[] cols) {
            fNames = names;
            fRows = rows;
            fCols = cols;
        }

        public void completed(int status, Object values) {
            if (fCache != fNewValues) {
                return;
            }
            String input = (String) values;
            // the first character is the separator between the values
            char firstChar  = input.charAt(0);
            // The rest of the reply is split on the separator, and tokens are matched to the
            // requested names in order. For the reply #ab!#c! the names receive ab and c. If there
            // are fewer tokens than names, the remaining names keep their placeholders.
            StringTokenizer st = new StringTokenizer(input.substring(1),String.valueOf(firstChar) );
            for (int ndx = 0; ndx < fNames.length; ndx++) {
                String nextToken = "";
        	    if (st.hasMoreTokens()) {
    		        String currentToken = st.nextToken();
                    if (currentToken.length() != 1) { // drop the trailing character of each token
            		    nextToken = currentToken.substring(0, currentToken.length() - 1);
                    } else {
                        nextToken = "";
                    }
                    fNewValues.put(fNames[ndx], nextToken);
                    // A cell is repainted only when it was absent from the previous cache or its
                    // text differs, so refetching after tableChanged does not redraw unchanged
                    // cells.
                    if (!(fOldValues.containsKey(fNames[ndx])) || (!(nextToken.equals(fOldValues.get(fNames[ndx])))))
        		    {
                        // Table events are fired on the Swing event thread; from any other thread
                        // the update is queued through TableUpdater.
                        if (SwingUtilities.isEventDispatchThread()) {
                            fireTableCellUpdated(fRows[ndx],fCols[ndx]);
                        } else {
                            SwingUtilities.invokeLater(new TableUpdater(fRows[ndx], fCols[ndx]));
                        }
            	    }

        	    }
            }
        }
    }

    /**
     * Fires one cell-updated event from the event thread on behalf of QVCO.
     */
    class TableUpdater implements Runnable {
        int fRow;
        int fCol;
        TableUpdater(int row, int col) {
            fRow = row;
            fCol = col;
        }
        public void run() {
            fireTableCellUpdated(fRow,fCol);
        }
    };
    
    /**
     * The default informant starts the block at the requested row; only element 0 of its result is
     * set, and only element 0 is read.
     */
    class RQI implements IRecordQueryInformant {
        public int[] getForthcomingRequestRegion(int actuallyRequestedRecordNo) {
            int startRow = actuallyRequestedRecordNo;
            int[] result = new int[2];
            result[0] = startRow;
            result[0] = startRow;
            return result;
        }
    }
        
    /**
     * Builds a block of at most 48 rows that stops at the last row. Start row 10 of a 30-row model
     * gives rows 10 to 29, and start row 0 of a 100-row model gives rows 0 to 47.
     */
    private int[] getDesiredRegion(int[] inRowRegion) {
        int[] region = new int[2];
        region[0] = inRowRegion[0];
        int bufferSize = 0;
    
        int simpleRowCount;
		// Reads the row count through whichever of the two model types is wrapped.
		if (fModel instanceof MatlabVariableData) {
            simpleRowCount = ((MatlabVariableData) fModel).getRowCount();
		} else {
            simpleRowCount = ((ValueTableModel) fModel).getRowCount();
		}
        region[1] = Math.min(inRowRegion[0] + 47, simpleRowCount - 1);
    
        return region;
    }
    
    // IDataClearer Methods
    public void clearRegion(int[] rows, int[] cols){
        
        // Clears the bounding rectangle of the selection, so rows {1, 4} and column {0} give
        // c(2:5, 1:1) = {[]}; and the cells between the selected rows are emptied too. Assigning
        // {[]} with parentheses empties the cells without removing them.
        if (rows.length > 0 & cols.length > 0)  {
            int minR = Integer.MAX_VALUE;
            int maxR = -1;
            int minC = Integer.MAX_VALUE;
            int maxC = -1;
            for (int i = 0; i < rows.length; i++){
                if (rows[i] < minR) 
                    minR = rows[i];
                if (rows[i] > maxR) 
                    maxR = rows[i];
            }   
            for (int i = 0; i < cols.length; i++){
                if (cols[i] < minC) 
                    minC = cols[i];
                if (cols[i] > maxC) 
                    maxC = cols[i];
            }
            fMatlab.evalNoOutput(fVarName + "(" + (minR+1) +  ":" + (maxR+1) +  ", " + (minC+1) + ":" + (maxC+1) + ") = {[]};");
        }
    }
    
    // IRowController Methods
    public boolean areRowsDeletable(int[] rows) {
        return true;
    }
    
    public void deleteRows(int[] rows) {
        // Row operations pass ':' for the columns and shift 0, which executeDeleteInsertCommand
        // maps to 'up/down'.
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(null), 0);
    }
    
    public boolean areRowsInsertable(int[] rows) {
        return true;
    }
    
    public void insertRows(int[] rows) {
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(null), 0);   
    }
    
    // IColumnControlller Methods
    public boolean areColumnsDeletable(int[] cols) {
        return true;
    }
    
    public void deleteColumns(int[] cols) {
        // Column operations pass ':' for the rows and shift 1, which maps to 'left/right'.
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(null), createArrayArgFromRowsCols(cols), 1);    
    }
    
    public boolean areColumnsInsertable(int[] cols) {
        return true;
    }
    
    public void insertColumns(int[] cols) {
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(null), createArrayArgFromRowsCols(cols), 1);
    }
    
    // IRegionController Methods
    public boolean isRegionInsertable(int[] rows, int[] cols, int insertDirection) {
        return true;
    }
    
    public void insertRegion(int[] rows, int[] cols, int insertDirection)  {
        // The region direction is passed straight through, and any value other than 0 or 1 becomes
        // 'none'.
        executeDeleteInsertCommand("insertrowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(cols), insertDirection);
    }
    
    public boolean isRegionDeletable(int[] rows, int[] cols, int deleteDirection) {
        return true;
    }
    
    public void deleteRegion(int[] rows, int[] cols, int deleteDirection)  {
        executeDeleteInsertCommand("removerowsorcolumns", createArrayArgFromRowsCols(rows), createArrayArgFromRowsCols(cols), deleteDirection);
    }
    
    private String createArrayArgFromRowsCols(int[] indices) {
        // Null or empty input yields the MATLAB literal ':', meaning the whole dimension;
        // otherwise the result is a 1-based list, so {0, 2} becomes [1, 3].
        String indexesString = "':'";
        if (indices != null && indices.length > 0) {
            int len = indices.length;
            StringBuffer res = new StringBuffer("[");
            for (int n = 0; n < len; n++) {
                res = res.append(Integer.toString(indices[n] + 1));
                if (n < len - 1) {
                    res = res.append(", ");
                }
            }
            res.append("]");
            indexesString = res.toString();
        }
        return indexesString;
    }
    private void executeDeleteInsertCommand(String funcName, String indicesAString, String indicesBString, int shiftDirection) {
        String sd = "'none'";
    if (shiftDirection == 1) {
            sd = "'left/right'";
        }
        if (shiftDirection == 0) {
            sd = "'up/down'";
        }
        // Reassigns the variable to arrayviewfunc's result; deleting table rows 0 and 2 of c
        // evaluates c = arrayviewfunc('removerowsorcolumns', c, [1, 3], ':', 'up/down');.
        fMatlab.evalNoOutput(fVarName + " = arrayviewfunc(" + "'"+funcName+"'" + ", " + fVarName + ", " + indicesAString + ", " + indicesBString + ", " + sd + ");");
    }

    public void updateData() {
        // Only a ValueTableModel is refreshed; any other wrapped model is left untouched.
        if (fModel instanceof ValueTableModel) {
            ((ValueTableModel) fModel).updateData();
        }
    }
}
