/*
 * Backs a Swing table with one variable from the MATLAB workspace, reached either by name or by an
 * MLArrayRef. The constructors and setVariableRef reset state and call refresh. refresh asks
 * ArrayLooper for the stack when there is a name, for a shared data copy when there is a pending
 * reference, or re-reads a reference already held. ArrayLooper answers through gotStack,
 * gotSharedDataCopy, gotRef and gotData. gotRef checks type, sparsity, dimensions and size to set
 * fStatus and the table size, then requests the element text, which gotData cuts into per-element
 * offsets read by getValueAt. Table events are posted to the event dispatch thread, and edits go
 * back through a MATLAB eval or ArrayLooper.setValue.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.util.StringUtils;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * MatlabVariableData provides connectivity to a variable in the Matlab workspace
 * for table models.
 */
public class MatlabVariableData extends AbstractTableModel {
    
    /**
     * Status codes held in fStatus; badStatus stores any value other than STATUS_OK and also
     * zeroes the table size, so getRowCount and getColumnCount return 0 until a later gotRef
     * succeeds.
     */
    protected static final int STATUS_INIT = 0;
    protected static final int STATUS_OK = 1;
    protected static final int STATUS_NONEXISTENT = 2;
    protected static final int STATUS_UNSUPPORTED = 3;
    protected static final int STATUS_TOO_LARGE = 4;
    protected static final int STATUS_OUT_OF_SCOPE = 5;
    protected static final int STATUS_ERROR = 6;
    protected static final int STATUS_EMPTY = 7;
    protected static final int STATUS_NOT_2D = 8;
    protected static final int STATUS_NO_VARIABLE = 9;
    
    // String formats
    public static final int FORMAT_SHORT = 0;
    public static final int FORMAT_SHORT_E = 1;
    public static final int FORMAT_SHORT_G = 2;
    public static final int FORMAT_LONG = 3;
    public static final int FORMAT_LONG_E = 4;
    public static final int FORMAT_LONG_G = 5;
    public static final int FORMAT_HEX = 6;
    public static final int FORMAT_BANK = 7;
    public static final int FORMAT_PLUS = 8;
    public static final int FORMAT_RATIONAL = 9;
    public static final int NUM_FORMATS = 10;
    
    /**
     * Indexed by the FORMAT_ constants, so the order must match them: FORMAT_RATIONAL (9) selects
     * "rational", and NUM_FORMATS (10) equals the array length.
     */
    public static final String[] SUPPORTED_FORMATS = {"short",
                                                          "shortE",
                                                          "shortG",
                                                          "long",
                                                          "longE",
                                                          "longG",
                                                          "hex",
                                                          "bank",
                                                          "+",
                                                          "rational"};
        
    // Max elements = 8x64k
    public static final int MAX_ELEMENTS = new Double(Math.pow(2, 19)).intValue();
    
    // Max total length = 64k
    public static final int MAX_LENGTH = new Double(Math.pow(2, 16)).intValue();
    
    // Private constants
    private static final int NO_INDEX = -1;
    /**
     * Platform line separator, used only to find the last line of a type 4 value in gotData;
     * numeric values are split on a bare '\n' instead.
     */
    private static final String NEWLINE = System.getProperty("line.separator"); 
    
    // Event names
    public static final String GOTDATA_COMPLETED = "DataBoundsChangedCompleted";
    
    // Fields
    private String fName;
    /**
     * fRef is the reference being displayed; fPendingRef is a reference still waiting for
     * gotSharedDataCopy, which clears it and makes the returned copy the new fRef.
     */
    private MLArrayRef fRef;
    private MLArrayRef fPendingRef;
    /**
     * Index into SUPPORTED_FORMATS; setFormat accepts only 0 through 9.
     */
    private int fFormat;
    /**
     * Type code taken from the reference in gotRef and used to choose cases in gotRef, gotData and
     * setData; the numeric values are used as they stand.
     */
    private int fType;
    /**
     * Table size; volatile so that a write by one thread is visible to a thread that later calls
     * getRowCount or getColumnCount.
     */
    private volatile int fWidth;
    private volatile int fHeight;
    /**
     * Size of the variable itself, separate from fWidth and fHeight, which badStatus zeroes.
     * fOldVarWidth and fOldVarHeight keep the previous size so gotRef can tell a structure change
     * from a data change.
     */
    private int fVarWidth;
    private int fVarHeight;
    private int fOldVarWidth;
    private int fOldVarHeight;
    
    /**
     * Parallel arrays of offsets into fBigString, one start and end pair per element in
     * column-major order; getValueAt returns the trimmed substring between them.
     */
    private int[] fStarts;
    private int[] fEnds;
    private String fBigString;
    /**
     * Set by gotStack; while false, refresh passes true to ArrayLooper.getStack.
     */
    private boolean fHasStack;
    private int fStatus;
    private Matlab fMatlab;
    
    // Constructor based upon variable name
    /**
     * MatlabVariableData constructor by name
     * 
     * @param aName String
     */
    public MatlabVariableData(String aName) {
        super();

        fName = aName;
        fPendingRef = null;
        fRef = null;
        fFormat = FORMAT_SHORT_G;
        
        // initialize resets the fields before registerInterests calls refresh, which reads them to
        // choose the load path and starts the first request.
        initialize();
        registerInterests();
    }
    
    // Constructor based upon reference
    /**
     * MatlabVariableData constructor by ref.  The shared data copy is obtained later.
     * 
     * @param aRef MLArrayRef
     */
    public MatlabVariableData(MLArrayRef aRef) {
        super();
        
        // The reference is not shown directly: refresh hands it to ArrayLooper.getSharedDataCopy,
        // and the result arrives in gotSharedDataCopy.
        fPendingRef = aRef;
        fRef = null;
        fName = null;
        fFormat = FORMAT_SHORT_G;
        
        initialize();
        registerInterests();
    }
    
    /**
     * Resets size, offsets, stack flag and status, and creates a new Matlab object for later
     * evals; fFormat, the name and the references are left as they are.
     */
    private void initialize() {
        fType = fRef == null ? 0 : fRef.getType();
        fType = 0; 
        fWidth = 0;
        fHeight = 0;
        fVarWidth = 0;
        fVarHeight = 0;
        
        fStarts = null;
        fEnds = null;
        
        fHasStack = false;
        fStatus = STATUS_INIT;
        fMatlab = new Matlab();
    }
    
    /**
     * Registers with ArrayLooper, then starts the first load through refresh.
     */
    private void registerInterests() {
        ArrayLooper.register(this);
        refresh();
    }
    
    private void unregisterInterests() {
        ArrayLooper.unregister(this);
    }
    
    /**
     * Undoes registerInterests and disposes the displayed reference; a reference still held in
     * fPendingRef is not disposed here.
     */
    void cleanup() {
        unregisterInterests();
        if (fRef != null) {
            fRef.dispose();
            fRef = null;
        }
    }

    // Type accessor
    int getType() {
        return fType;
    }
    
    // Variable name accessor
    String getVariableName() {
        // Ref-backed variables have no name, so an empty string is returned instead of null.
        return fName != null ? fName : "";
    }
    
    /**
     * setVariableRef declares a new reference to the table model but does not perform
     * synchronization with the matlab workspace interface until later.
     * 
     * @param aRef MLArrayRef
     */
    public void setVariableRef(MLArrayRef aRef) {
        // Switches to ref mode. The name is cleared so refresh takes the getSharedDataCopy path,
        // and the old reference is disposed before it is replaced. If aRef is null, refresh finds
        // neither name nor reference and reports STATUS_NO_VARIABLE.
        fName = null;
        
        if (fRef != null) {
            fRef.dispose();
        }
        
        fPendingRef = aRef;
        fRef = null;
        
        initialize();
        refresh();
    }
    
    // Format accessor
    int getFormat() {
        return fFormat;
    }
    
    // Format setter
    void setFormat(int aFormat) {
        // Values outside 0 to 9 are ignored, leaving fFormat unchanged and skipping the refresh; a
        // valid value reloads the data in the new format.
        switch (aFormat) {
            case FORMAT_SHORT:
            case FORMAT_SHORT_E:
            case FORMAT_SHORT_G:
            case FORMAT_LONG:
            case FORMAT_LONG_E:
            case FORMAT_LONG_G:
            case FORMAT_HEX:
            case FORMAT_BANK:
            case FORMAT_PLUS:
            case FORMAT_RATIONAL:
                fFormat = aFormat;
                refresh();
                break;
        }
    }
    
    // Status accessor
    int getStatus() {
        return fStatus;
    }
    
    // TableModel method: getValueAt
    /**
     * @param row An index of a row in this table
     * @param column An index of a column in this table
     * @return The String value of the underlying element
     */
    public Object getValueAt(int row, int column) {
        
        // getIndex gives NO_INDEX for cells outside the table, and the other checks cover the time
        // before gotData has filled the offsets; in those cases null is returned.
        int index = getIndex(row, column);
        
        String value = null;
        
        if (index != NO_INDEX && fStarts != null && fBigString != null && index < fStarts.length) {
            value = fBigString.substring(fStarts[index], fEnds[index]).trim();
        }
        
        return value;
    }

    /**
     * Sets the value of an element.
     * 
     * @param row An index of a row in this table
     * @param column An index of a column in this table
     * @param value A String to set to the underlying element
     */
    public void setData(int row, int column, Object value) {
        // For a named variable this builds a MATLAB assignment with 1-based indices, so editing
        // cell (0, 2) of variable x with type 3 and text 5 gives "x(1,3) = 5;". Other types and
        // non-String values produce no eval.
        String eval = null;
        if (value instanceof String) {
            if (fName != null) {
                switch (fType) {
                    // Type 1 uses brace indexing and type 4 replaces the whole value; both wrap
                    // the text in single quotes after doubling any quotes inside it.
                    case 1:
                        eval = fName + "{" + (row + 1) + "," +
                                             (column + 1) + "} = '" +
                                             StringUtils.quoteSingleQuotes((String)value) + "';";
                        break;
                    case 3:
                        // The numeric types insert the text unquoted, and an empty string produces
                        // no assignment.
                        if (!value.equals("")) {              
                            eval = fName + "(" + (row + 1) + "," +
                                                 (column + 1) + ") = " +
                                                 value + ";";
                        }
                        break;
                    case 4:
                        eval = fName + " = '" +
                                       StringUtils.quoteSingleQuotes((String)value) + "';";
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (!value.equals("")) {
                            eval = fName + "(" + (row + 1) + "," +
                                                 (column + 1) + ") = " +
                                                 value + ";";
                        }
                        break;
                }
                if (eval != null) {
                    // The eval is asynchronous; EvalCO only reports failures, and this method does
                    // not update the table itself.
                    fMatlab.eval(eval, new EvalCO());
                }
            } else {
                // Name is null when this variable was created from a reference.
                if (fRef != null) {
                    // A ref-backed variable is edited through ArrayLooper.setValue, with the row
                    // and column passed as one-element double arrays of 1-based indices.
                    double[] rowDouble = new double[] {(double)(row + 1)};
                    double[] colDouble = new double[] {(double)(column + 1)};
                    ArrayLooper.setValue(fRef, new Object[] {rowDouble, colDouble}, (String)value, this);
                }
            }
        }
    }
    
    // Inner class to handle errors
    class EvalCO implements CompletionObserver {
        /**
         * Shows the result text as an alert when the eval ended with a non-zero execution status;
         * a successful eval or a non-String result is ignored.
         */
        public void completed(int evalID, Object result) {
            if (Matlab.getExecutionStatus(evalID) != 0) {
                if (result instanceof String) {
                    ArrayUtils.arrayViewAlert(null, (String)result);
                }
            }
        }
    }
    
    // TableModel method: setValueAt
    public void setValueAt(Object value, int row, int column) {
        setData(row, column, value);
    }

    // TableModel method: getColumnCount
    public int getColumnCount() {
        // Table size, which is zero whenever fStatus is not STATUS_OK; getVarWidth gives the
        // variable's own column count.
        return fWidth;
    }
    
    // Count of columns of the variable
    int getVarWidth() {
        return fVarWidth;
    }

    // TableModel method: getRowCount
    public int getRowCount() {
        return fHeight;
    }

    // Count of rows of the variable
    int getVarHeight() {
        return fVarHeight;
    }
    
    /**
     * Records that a stack was received when aName is non-null, then requests the named variable's
     * reference, which comes back through gotRef.
     */
    protected void gotStack(String aName, boolean aHasStack) {
        fHasStack = aName != null;
        ArrayLooper.getRef(this, fName);  
    }
    
    /**
     * A null copy ends the load with STATUS_ERROR and a structure event. Otherwise the copy
     * becomes fRef, and gotRef continues with aFromStack set to true.
     */
    protected void gotSharedDataCopy(MLArrayRef aRef) {
        fPendingRef = null;
        if(aRef != null) {
            fRef = aRef;
            gotRef(fRef, true, false);//calling ArrayLooper.getData() will be done from here.
        } else {
            fRef = null;
            badStatus(STATUS_ERROR);
            fireTableStructureChangedAsync();
        }
    }
    
    /**
     * Recomputes status and table size from aRef and, when the status is OK, requests the element
     * text through ArrayLooper.getData, which answers in gotData. A structure event is fired when
     * the variable's row or column count changed and a data event is fired otherwise. The
     * exception is a success with an unchanged size, where only gotData fires an event.
     */
    void gotRef(MLArrayRef aRef, boolean aFromStack, boolean aBottomRow) {
        boolean isAsyncRequired = true;
        
        fOldVarWidth = fVarWidth;
        fOldVarHeight = fVarHeight;
        // structureChanged is cleared only for a non-null aRef with the same row and column counts
        // as before, so a missing variable always leads to a structure event.
        boolean structureChanged = true;

        fVarWidth = 0;
        fVarHeight = 0;

        if(aRef != null) {
            fType = aRef.getType();
            fVarWidth = aRef.getN();
            fVarHeight = aRef.getM();
            if (fVarHeight == fOldVarHeight && fVarWidth == fOldVarWidth) {
                structureChanged = false;
            }
            // Sparse arrays are rejected before any type check.
            if (aRef.isSparse()) {
                badStatus(STATUS_UNSUPPORTED);
            } else {
                switch (fType) {
                    case 1:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (aRef.getNDimensions() != 2) {
                            badStatus(STATUS_NOT_2D);
                        } else {
                            // A 1000 by 600 matrix has 600000 elements, above MAX_ELEMENTS
                            // (524288), and gets STATUS_TOO_LARGE; a 0 by 5 matrix gets
                            // STATUS_EMPTY. Both zero the table size through badStatus.
                            int numElements = aRef.getM() * aRef.getN();
                            int status = STATUS_OK;
                            if (numElements == 0) {
                                status = STATUS_EMPTY;
                            } else if (numElements > MAX_ELEMENTS) {
                                status = STATUS_TOO_LARGE;
                            }
                            if (status == STATUS_OK) {
                                fStatus = STATUS_OK;
                                fWidth = aRef.getN();
                                fHeight = aRef.getM();
                            } else {
                                badStatus(status);
                            }
                        }
                        break;
                    case 2:
                        // Type 2 is accepted without setting fWidth or fHeight, so the table keeps
                        // the size it already had, and its offsets are cleared.
                        fStatus = STATUS_OK;
                        fStarts = null;
                        fEnds = null;
                        break;
                    case 4:
                        // Type 4 is shown as a single cell and is accepted only with exactly one
                        // row.
                        if (aRef.getNDimensions() != 2) {
                            badStatus(STATUS_NOT_2D);
                        } else if (aRef.getM() != 1) {
                            badStatus(STATUS_UNSUPPORTED);
                        } else {
                            fStatus = STATUS_OK;
                            fWidth = 1;
                            fHeight = 1;
                        }
                        break;
                    default:
                        badStatus(STATUS_UNSUPPORTED);
                        break;
                }
                
                // With a zero width or height there is nothing to index, so stale offsets are
                // dropped.
                if (fWidth == 0 || fHeight == 0) {
                    fStarts = null;
                    fEnds = null;
                }
                
                if (fStatus == STATUS_OK) {
                    // short and long are requested as shortG and longG; fFormat itself is
                    // unchanged, so getFormat still reports the chosen format.
                    int tempFormat = fFormat;
                    if (tempFormat == FORMAT_SHORT) {
                        tempFormat = FORMAT_SHORT_G;
                    }
                    if (tempFormat == FORMAT_LONG) {
                        tempFormat = FORMAT_LONG_G;
                    }
                    ArrayLooper.getData(this, aRef, SUPPORTED_FORMATS[tempFormat]);
                    // Only a size change is announced here; gotData fires the data event once the
                    // text arrives.
                    isAsyncRequired = structureChanged;
                  
                } else if (aBottomRow) {
                    // On a failed status with aBottomRow set, the reference passed in is disposed
                    // here.
                    aRef.dispose();
                }
            }
        } else {
            if (aFromStack) {
                badStatus(STATUS_UNSUPPORTED);
            } else {
                badStatus(STATUS_NONEXISTENT);
            }
        }
        
        if(isAsyncRequired) {
            if (structureChanged) {
                fireTableStructureChangedAsync();
            } else {
                fireTableDataChangedAsync();
            }
        }
    }
    
    /**
     * Stores the element text, builds the offset arrays used by getValueAt and posts a data event.
     * A null text clears the offsets for type 1, marks type 4 unsupported and marks any other type
     * as an error.
     */
    void gotData(String aBigString) {
        fBigString = aBigString;
 
        if (aBigString != null) {
            // Uses the table size set by gotRef; a size above MAX_ELEMENTS rejects the text and
            // returns without firing an event.
            int elements = fWidth * fHeight;
            
            if (elements > MAX_ELEMENTS) {
                badStatus(STATUS_TOO_LARGE);
                return;
            }
            
            // The arrays are reused when the element count is unchanged.
            if (fStarts == null || fStarts.length != elements) {
                fStarts = new int[elements];
                fEnds = new int[elements];
            }
            
            switch (fType) {
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // Numeric text holds one element per '\n'-separated line in column-major
                    // order, and a first line ending in '*' is skipped as a header. For
                    // "1\n2\n3\n" with three elements the pairs are (0,1), (2,3) and (4,5), giving
                    // "1", "2" and "3". The last end is the length minus one, so the final
                    // character is excluded.
                    fStarts[0] = 0;
                    int newlineIndex = fBigString.indexOf('\n');
                    if (newlineIndex != - 1 && fBigString.charAt(newlineIndex - 1) == '*') {
                        fStarts[0] = newlineIndex + 1;
                    }
                    for (int i = 0; i < elements - 1; i++) {
                        fEnds[i] = fBigString.indexOf('\n', fStarts[i]);
                        fStarts[i + 1] = fEnds[i] + 1;
                    }
                    fEnds[elements - 1] = fBigString.length() - 1;
                    break;
                case 4:
                    fStarts = new int[1]; 
                    fEnds = new int [1];
                    // Takes the last line of the text. With a one-character separator, "abc\n"
                    // gives match 3 at the very end, so the cell runs from just after the previous
                    // separator (none, -1) to it: "abc". Text with no separator is used whole, and
                    // text that does not end in one starts at the last separator.
                    int match = fBigString.lastIndexOf(NEWLINE);
                    int previousEnds = fBigString.lastIndexOf(NEWLINE, match - 1);
                    if (match == -1) {
                        fStarts[0] = 0;
                        fEnds[0] = fBigString.length();
                    } else if (match == fBigString.length() - NEWLINE.length()) {
                        fStarts[0] = previousEnds + 1;
                        fEnds[0] = match;
                    } else {
                        fStarts[0] = match;
                        fEnds[0] = fBigString.length();
                    }
                    break;
            }
        } else if (fType == 1) {
                fStarts = null;
                fEnds = null;
        } else if (fType == 4) {
            badStatus(STATUS_UNSUPPORTED);
        } else {
            badStatus(STATUS_ERROR);
        }
        
        fireTableDataChangedAsync();
    }
    
    /**
     * Fires a table structure changed event later on the EDT.
     * To be used when the row or column count of the table model changed.
     */
    private void fireTableStructureChangedAsync() {
        // invokeLater runs the event later on the event dispatch thread, so this method can be
        // called from any thread.
        SwingUtilities.invokeLater(new FireTableEventAsync(FireTableEventAsync.STRUCTURE_CHANGED)); 
    }
    
    /**
     * Fires a table data changed event later on the EDT.
     * To be used when table data items change.
     */
    private void fireTableDataChangedAsync() {
        SwingUtilities.invokeLater(new FireTableEventAsync(FireTableEventAsync.DATA_CHANGED)); 
    }
    
    /**
     * Runnable that fires a table event on the EDT
     */
    class FireTableEventAsync implements Runnable{
        /**
         * fType here is the event kind and shadows the outer class's variable type; an unknown
         * kind fires nothing.
         */
        public static final int STRUCTURE_CHANGED = 0;
        public static final int DATA_CHANGED = 1;
        private int fType = -1;

        public FireTableEventAsync(int aType) {
            fType = aType;
        }
        /**
         * Fire the requested table event
         */
        public void run() {
            switch(fType) {
                case STRUCTURE_CHANGED:
                    fireTableStructureChanged();
                    break;
                case DATA_CHANGED:
                    fireTableDataChanged();
                    break;
            }
        }
    }

    /**
     * Only named variables react. Integer.MIN_VALUE requests the stack with false as the second
     * argument, and any other value re-requests the reference unless the variable is out of scope.
     */
    protected void gotInterest(int aInterest) {
        if (fName != null) {
            switch (aInterest) {
                case Integer.MIN_VALUE:
                    ArrayLooper.getStack(this, false);
                    break;
                default:
                    if (fStatus != STATUS_OUT_OF_SCOPE) {
                        ArrayLooper.getRef(this, fName);
                    }
            }
        }
    }
    
    /**
     * Picks the load path. A name loads through the stack, a pending reference through a shared
     * data copy, and a held reference directly through gotRef. With none of these, it reports
     * STATUS_NO_VARIABLE.
     */
    private void refresh() {
        if (fName != null) {
            ArrayLooper.getStack(this, !fHasStack);
        } else if (fPendingRef != null){
            ArrayLooper.getSharedDataCopy(this, fPendingRef);
        } else if (fRef != null) {
            gotRef(fRef, true, false);
        } else {
            badStatus(STATUS_NO_VARIABLE);
            fireTableStructureChangedAsync();
        }
    }
    
    /**
     * Failure paths clear the table size and offsets together with setting the status; no event is
     * fired here.
     */
    private void badStatus(int status) {
        fStatus = status;
        fStarts = null;
        fEnds = null;
        fWidth = 0;
        fHeight = 0;
    }
    
    /**
     * Column-major index: with 3 rows, row 1 column 2 maps to 2 * 3 + 1 = 7; cells outside the
     * table give NO_INDEX.
     */
    private int getIndex(int aRow, int aColumn) {
        int index = NO_INDEX;
        
        if (aRow >= 0 && aRow < fHeight && aColumn >= 0 && aColumn < fWidth) {
            index = aColumn * fHeight + aRow;
        }
        
        return index;
    }
}
