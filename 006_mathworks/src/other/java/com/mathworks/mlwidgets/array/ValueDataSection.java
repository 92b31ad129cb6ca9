package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.util.Hashtable;
import java.util.Map;

/**
 * One rectangular block of a MATLAB variable held on the Java side in one typed form, plus locally
 * assigned values awaiting MATLAB.
 */
public class ValueDataSection
{
    private int fStartRow;
    private int fStartColumn;
    private int fEndRow;
    private int fEndColumn;

    private Matlab fMatlab = new Matlab();

    // Each constructor fills in exactly one of the following holders
    // for this section's data.
    private String[][] fStrings = null;
    private boolean[][] fBooleans = null;
    private String fString = null;
    private ReadOnlyValue fRODescription = null;
    private ComplexArray fComplexArray = null;
    private ComplexScalar fComplexScalar = null;
    private CellArrayValue fCellArrayValue = null;

    private String fVarName;

    /**
     * Pending edits, stored as column Integer to a Hashtable of row Integer to String value. These
     * are values assigned here but possibly not yet accepted by MATLAB.
     */
    private Map fTempColumns = new Hashtable();

    private void setPositions(int StartRow, int StartCol, int EndRow,
        int EndCol)
    {
        fStartRow = StartRow;
        fStartColumn = StartCol;
        fEndRow = EndRow;
        fEndColumn = EndCol;
    }

    ////////////////////////////////////////////////////////////////
    //                    Constructors
    ////////////////////////////////////////////////////////////////
    /**
     * Create a new full complex array section instance.
     * @param varName Name of this new instance
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value ComplexArray instance containing this section.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, ComplexArray value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fComplexArray = value;
    }

    /**
     * Create a new full complex scalar instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value ComplexScalar instance containing this section.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, ComplexScalar value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fComplexScalar = value;
    }

    /**
     * Create a new character array section instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value 2-D array of strings containing this section's characters.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, String[][] value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fStrings = value;
    }

    /**
     * Create a new logical array section instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value 2-D array of booleans containing this logical section.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, boolean[][] value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fBooleans = value;
    }

    /**
     * Create a new 1-by-M character array instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value String containing the M characters of this section.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, String value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fString = value;
    }

    /**
     * Create a new CellArray instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value CellArray instance for this section.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, CellArrayValue value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fCellArrayValue = value;
    }

    /**
     * Create a new ReadOnlyValue instance.
     * @param varName Name of this new instance.
     * @param startRow Starting row of this section within the
     * overall MATLAB array.
     * @param startColumn Starting column of this section
     * within the overall MATLAB array.
     * @param endRow Index of the last row within this section.
     * @param endColumn Index of the last column within this section.
     * @param value ReadOnlyValue instance holding this read-only value.
     */
    public ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn, ReadOnlyValue value)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fRODescription = value;
    }

    /**
     * Shared by every public constructor. It leaves all data holders null, so a section built with
     * a null value stays empty.
     */
    private ValueDataSection(String varName, int startRow, int startColumn,
        int endRow, int endColumn)
    {
        fVarName = varName;
        setPositions(startRow, startColumn, endRow, endColumn);
    }

    ////////////////////////////////////////////////////////////////
    //                    Public Methods
    ////////////////////////////////////////////////////////////////
    /**
     * Method which is called to determine if this ValueDataSection contains
     * any data.
     * @return Boolean true if this section contains no data.
     */
    public boolean isEmpty()
    {
        // True only when no holder was set, including when a constructor was given null.
        return ((fComplexArray == null) && (fComplexScalar == null) &&
            (fStrings == null) && (fString == null) && (fRODescription == null) && 
            (fBooleans == null) && (fCellArrayValue == null));
    }

    /**
     * Returns 2-dimensional string data associated with this section.
     * @return String array of 2-dimensional string data associated with
     * this section.
     */
    public String[][] getStrings()
    {
        return (fStrings);
    }

    /**
     * Returns a ReadOnlyDescription string representing this value.
     *
     * @return String ReadOnlyDescription describing this read-only value.
     */
    public String getRODescription()
    {
        return ((fRODescription == null) ? null
                                        : fRODescription.toString());
    }

    /**
     * Returns a native Java String representing this string value.
     *
     * @return String
     */
    public String getString()
    {
        return (fString);
    }

    public int getStartRow()
    {
        return fStartRow;
    }

    public int getStartColumn()
    {
        return fStartColumn;
    }

    public int getEndRow()
    {
        return fEndRow;
    }

    public int getEndColumn()
    {
        return fEndColumn;
    }

    /**
     * Return true if there is data for this ValueDataSection at the given
     * external indices (if we know we have data that encompasses the given
     * indices).
     * @param externalRow The row in the parent dataset.
     * @param externalColumn The column in the parent dataset.
     *
     */
    public boolean hasDataAt(int externalRow, int externalColumn)
    {
        // Both lookups take parent coordinates, as in getValueAt.
        return (hasRealDataAt(externalRow, externalColumn)
            || hasTempDataAt(externalRow, externalColumn));
    }

    private boolean hasRealDataAt(int internalRow, int internalColumn)
    {
        boolean foundData = false;

        if ((internalRow >= getStartRow()) && (internalColumn >= getStartColumn()))
        {
            if ((internalRow <= getEndRow())
                    && (internalColumn <= getEndColumn()))
            {
                foundData = true;
            }
        }

        return (foundData);
    }

    private boolean hasTempDataAt(int internalRow, int internalColumn)
    {
        boolean foundData = false;

        // Autoboxed keys match those stored by setTempValueAt because Integer compares by value.
        Integer aIntegerRow = internalRow;
        Integer aIntegerColumn = internalColumn;

        if (fTempColumns.containsKey(aIntegerColumn)
            && ((Map) fTempColumns.get(aIntegerColumn)).containsKey(aIntegerRow))
        {
            foundData = true;
        }

        return (foundData);
    }

    /**
     * Return the data for this ValueDataSection at the given external indices.
     * @param externalRow The row in the parent dataset.
     * @param externalColumn The column in the parent dataset.
     */
    public Object getValueAt(int externalRow, int externalColumn)
    {
        return (getValueAt(externalRow, externalColumn, false));
    }

    /**
     * Return the data for this ValueDataSection at the given external indices.
     * @param externalRow The row in the parent dataset.
     * @param externalColumn The column in the parent dataset.
     * @param quoteStrings True if String data should be quoted.
     */
    Object getValueAt(int externalRow, int externalColumn, boolean quoteStrings)
    {
        Object value = null;

        int internalRow = externalRow - getStartRow();
        int internalColumn = externalColumn - getStartColumn();

        // Pending values take priority over the cached data, so an edit shows before MATLAB
        // confirms it. Cells with neither get an empty real double.
        if (hasTempDataAt(externalRow, externalColumn))
        {
            value = getTempValueAt(internalRow, internalColumn);
        }
        else if (hasRealDataAt(externalRow, externalColumn))
        {
            value = getRealValueAt(internalRow, internalColumn, quoteStrings);
        }
        else
        {
            value = ComplexArrayDouble.getEmptyRealInstance();
        }

        return (value);
    }

    private Object getTempValueAt(int internalRow, int internalColumn)
    {
        Object value = null;

        // Adding the start back gives the same coordinates getValueAt was called with, which is
        // how the map is looked up.
        Integer aIRow = internalRow + getStartRow();
        Integer aIColumn = internalColumn + getStartColumn();

        if (fTempColumns.containsKey(aIColumn)
            && ((Map) fTempColumns.get(aIColumn)).containsKey(aIRow))
        {
            value = ((Map) fTempColumns.get(aIColumn)).get(aIRow);
        }

        return (value);
    }

    private Object getRealValueAt(int internalRow, int internalColumn,
        boolean quoteStrings)
    {
        Object value = null;

        // fString and fRODescription answer only at offset (0,0), and any other cell gives null.
        // Offsets outside the 2-D holders throw ArrayIndexOutOfBoundsException.
        if (isEmpty())
        {
            value = ComplexArrayDouble.getEmptyRealInstance();
        }
        else if (fComplexArray != null)
        {
            value = fComplexArray.getValueAt(internalRow, internalColumn);
        }
        else if (fComplexScalar != null)
        {
            value = fComplexScalar;
        }
        else if (fBooleans != null)
        {
            value = fBooleans[internalRow][internalColumn] ? Boolean.TRUE
                                                           : Boolean.FALSE;
        }
        else if (fStrings != null)
        {
            value = quotify(fStrings[internalRow][internalColumn],
                    quoteStrings);
        }
        else if ((fString != null) && (internalRow == 0)
                && (internalColumn == 0))
        {
            value = quotify(fString, quoteStrings);
        }
        else if (fCellArrayValue != null)
        {
            value = fCellArrayValue.getValueAt(internalRow, internalColumn);
        }
        else if ((fRODescription != null) && (internalRow == 0)
                && (internalColumn == 0))
        {
            value = fRODescription.toString();
        }

        return (value);
    }

    /**
     * When requested, wraps the result of quoteSingleQuotes in single quotes; otherwise returns
     * str unchanged.
     */
    private static String quotify(String str, boolean doQuotifying)
    {
        return (doQuotifying ? "'"
                + StringUtils.quoteSingleQuotes(str) + "'" : str);
    }

    /**
     * Assign values to the variable.
     * @param aNewValue Array of values (Strings) to be assigned.  This is
     * can be a 2-D array that contains only a single point, can be a
     * 1-D array that does not match the sizes within the inserted Models,
     * or can actually be a 2D array.
     * @param defineStartRow Starting row for the given data.
     * @param defineEndRow Ending row for the given data.
     * @param defineStartColumn Starting column for the given data.
     * @param defineEndColumn Ending column for the given data
     * @param rowWiseNewValue Nothing is assigned unless this is null.
     * @param undoManager WorkspaceUndoManager to receive the matlab command.
     * @param observer Observer to notify on success or failure.
     */
    void setValuesAt(Object[][] aNewValue, int defineStartRow, int defineEndRow,
        int defineStartColumn, int defineEndColumn, Object[] rowWiseNewValue,
        WorkspaceUndoManager undoManager, CompletionObserver observer)
    {
        // A 1-by-M char section is assigned as a whole: there is no index on the left side, and
        // every element is written as a quoted char literal.
        boolean charFlag = ((fString != null) ? true : false);

        StringBuilder valueBuf = new StringBuilder(fVarName);
        StringBuilder assignBuf = new StringBuilder("[");

        if (rowWiseNewValue == null)
        {
            if (!charFlag)
            {
                // Converts 0-based inclusive Java bounds to MATLAB's 1-based ranges. For example,
                // rows 0..1 and column 2 of variable x give "x(1:2,3:3)".
                valueBuf.append('(')
                    .append(defineStartRow + 1).append(':')
                    .append(defineEndRow + 1).append(',')
                    .append(defineStartColumn + 1).append(':')
                    .append(defineEndColumn + 1).append(')');
            }

            int[] sizes = com.mathworks.util.ArrayUtils.getLengths(aNewValue);
            int rl = sizes[0];
            int cl = sizes[1];
            // Builds a MATLAB matrix literal, with commas between columns and semicolons between
            // rows. For example, {{"1","2"},{"3","4"}} gives "[1,2;3,4]". Every element must be
            // non-null because toString is called on it.
            for (int r = 0; r < rl; r++)
            {
                for (int c = 0; c < cl; c++)
                {
                    if (!charFlag)
                    {
                        assignBuf.append(aNewValue[r][c].toString());
                    }
                    else
                    {
                        assignBuf.append('\'')
                            .append(StringUtils.quoteSingleQuotes(aNewValue[r][c].toString()))
                            .append('\'');
                    }

                    if (c < (cl - 1))
                    {
                        assignBuf.append(',');
                    }

                    // Remember the data locally for later retrievals...
                    setTempValueAt(aNewValue[r][c], r + defineStartRow,
                        c + defineStartColumn);
                }

                if (r < (rl - 1))
                {
                    assignBuf.append(';');
                }
            }

            // Pending values were stored while building the literal, so they read back at once. If
            // MATLAB rejects the assignment, RefreshOnErrorCO discards all of them.
            assignBuf.append(']');

            // Send this out to Matlab
            WorkspaceUndoManager.UndoKey key =
                    WorkspaceUndoManager.getNewKey(undoManager);

            (new SVADoer(fVarName, valueBuf.toString(),
                assignBuf.toString(), undoManager, key, observer)).run();
        }
    }

    private static abstract class SVACommandRunnable
        implements InvertableRunnable
    {
        protected String lVarName;
        protected String lLHS;
        protected String lRHS;
        protected CompletionObserver lObserver;
        protected WorkspaceUndoManager.UndoKey lKey;
        protected WorkspaceUndoManager lUndoManager;

        SVACommandRunnable(String varName, String valueStr, String assignStr,
            WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey key,
            CompletionObserver observer)
        {
            lVarName = varName;
            lLHS = valueStr;
            lRHS = assignStr;
            lObserver = observer;
            lKey = key;
            lUndoManager = undoManager;
        }
    }

    private class SVADoer extends SVACommandRunnable
    {
        SVADoer(String varName, String valueStr, String assignStr,
            WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey key,
            CompletionObserver observer)
        {
            super(varName, valueStr, assignStr, undoManager, key, observer);
        }

        public void run()
        {
            if (ArrayUtils.isLogging())
            {
                ArrayUtils.log(this.getClass(), 1, lLHS
                    + ", " + lRHS + ", " + lKey);
            }

            // Announces the coming edit to the undo manager before the command is sent; without a
            // manager, nothing is announced.
            if (lUndoManager != null)
            {
                lUndoManager.receiveNextUndoableEdit();
            }

            String keyForMatlab = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(lKey);

            // The result of doVDSAssignment is assigned to the indexed target. Completion goes
            // through ArrayDialog's error-dialog observer, then RefreshOnErrorCO, and only then
            // DoerCompletionObserver and the supplied observer.
            fMatlab.eval(lLHS + " = arrayviewfunc('doVDSAssignment', "
                + lVarName + ", " + lRHS + ", " + keyForMatlab + ");",
                ArrayDialog.getErrorDialogCompletionObserver(
                    new RefreshOnErrorCO(new DoerCompletionObserver(this,lUndoManager), lObserver)));
        }

        /**
         * The inverse carries the same names, strings and key, so do and undo address the same
         * edit in arrayviewfunc.
         */
        public InvertableRunnable getInverse()
        {
            return new SVAUndoer(lVarName, lLHS, lRHS,
                lUndoManager, lKey, lObserver);
        }
    }

    private class SVAUndoer extends SVACommandRunnable
    {
        SVAUndoer(String varName, String valueStr, String assignStr,
            WorkspaceUndoManager undoManager, WorkspaceUndoManager.UndoKey key,
            CompletionObserver observer)
        {
            super(varName, valueStr, assignStr, undoManager, key, observer);
        }

        public void run()
        {
            if (lUndoManager != null)
            {
                lUndoManager.receiveNextUndoableEdit();
            }

            String keyForMatlab = WorkspaceUndoManager.UndoKey.translateKeyForMatlab(lKey);

            // Undo ignores lLHS and lRHS and reassigns the whole variable from what
            // undoVDSAssignment returns for the key.
            fMatlab.eval(lVarName + " = arrayviewfunc('undoVDSAssignment', "
                + keyForMatlab + ");",
                new UndoerCompletionObserver(lUndoManager));
        }

        public InvertableRunnable getInverse()
        {
            return new SVADoer(lVarName, lLHS, lRHS, lUndoManager,
                lKey, lObserver);
        }
    }

    private class RefreshOnErrorCO implements CompletionObserver
    {
        private CompletionObserver lSupplied;
        private CompletionObserver lDoer = null;

        RefreshOnErrorCO(CompletionObserver observer)
        {
            lSupplied = observer;
        }

        RefreshOnErrorCO(CompletionObserver observer, CompletionObserver doer)
        {
            lSupplied = observer;
            lDoer = doer;
        }

        /**
         * On failure every pending value is dropped, not only this edit's, so reads fall back to
         * the real data. The supplied observer runs before the optional second one.
         */
        public void completed(int err, Object result)
        {
            if (Matlab.getExecutionStatus(err) != 0)
            {
                fTempColumns = new Hashtable();
            }

            lSupplied.completed(err, result);

            if (lDoer != null)
            {
                lDoer.completed(err, result);
            }
        }
    }

    /**
     * The column map is created on first use, and a repeated cell overwrites its value. The value
     * is stored via toString, so a null newValue throws NullPointerException and reads always
     * return Strings.
     */
    private void setTempValueAt(Object newValue, int internalRow,
        int internalColumn)
    {
        Integer irow = internalRow;
        Integer icolumn = internalColumn;

        Map internalColumnMap = null;

        if (fTempColumns.containsKey(icolumn))
        {
            internalColumnMap = (Map) fTempColumns.get(icolumn);
        }
        else
        {
            internalColumnMap = new Hashtable();
            fTempColumns.put(icolumn, internalColumnMap);
        }

        internalColumnMap.put(irow, newValue.toString());
    }

    /**
     * Utility to return a String used, for example, as a destination
     * for copying data to an external Clipboard.  Note that the format is
     * not intended for MATLAB commands but is sufficiently consistent to
     * emulate command-line-esque displays.
     * @return String representation of this cell of data.
     */
    public String toString(boolean copyWholeArray)
    {
        String strValue = "";

        if (fComplexScalar != null)
        {
            strValue = fComplexScalar.toString();
        }
        else if (fComplexArray != null)
        {
            // An empty complex array yields "" only when copyWholeArray is false.
            strValue = (!copyWholeArray && fComplexArray.isEmpty()) ? ""
                                                           : fComplexArray.toString();
        }
        else if (fString != null)
        {
            strValue = '\'' + StringUtils.quoteSingleQuotes(fString) + '\'';
        }
        else if (fRODescription != null)
        {
            strValue = fRODescription.toString();
        }
        else if (fStrings != null)
        {
            // The width is taken from the first row. Zero rows or a null first row shows "<0x0
            // cell>", and 3 rows of 4 show "<3x4 cell>".
            if ((fStrings.length == 0) || (fStrings[0] == null))
            {
                strValue = "<0x0 cell>";
            }
            else
            {
                strValue = "<" + fStrings.length + 'x'
                        + fStrings[0].length + " cell>";
            }
        }
        else
        {
            // Boolean and cell-array sections fall back to Object.toString.
            strValue = super.toString();
        }

        return (strValue);
    }

    public String toString()
    {
        return toString(true);
    }
}
