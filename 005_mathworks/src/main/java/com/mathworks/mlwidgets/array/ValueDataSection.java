/*
 * Holds one rectangular block of a MATLAB variable's cell values, from the start row and column to
 * the end row and column inclusive. Each public constructor stores the data in one form: a complex
 * array, a 2-D string or boolean array, a single string, or a read-only description. Reads turn
 * absolute coordinates into offsets within the block and check pending edits before the stored
 * block. setValuesAt builds and evaluates a MATLAB assignment and records each written value as a
 * pending edit, so the new values appear before MATLAB answers; a failed evaluation discards every
 * pending edit.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;

import java.util.Hashtable;

public class ValueDataSection
{
    /**
     * Absolute, inclusive bounds of the block; for example, start row 10 and end row 19 cover 10
     * rows.
     */
    private int fStartRow;
    private int fStartColumn;
    private int fEndRow;
    private int fEndColumn;

    private String[][] fStrings;
    private boolean[][] fBooleans;

    private String fString;
    private ReadOnlyValue fRODescription;

    private ComplexArray fComplexArray;

    private String fVarName;

    /**
     * Pending edits: maps a column Integer to a Hashtable that maps a row Integer to the edited
     * value's text. It is null until the first edit and is reset to null when an evaluation fails.
     */
    private Hashtable fTempColumns;

    /**
     * Static, so a value set through setChangeSentinal applies to every section; it is wrapped
     * around each pending value.
     */
    private static String sChangeSentinal = "";

    private void setPositions(int startRow, int startColumn, int endRow, int endColumn)
    {
        fStartRow = startRow;
        fStartColumn = startColumn;
        fEndRow = endRow;
        fEndColumn = endColumn;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn,
                            ComplexArray realAndImags)
    {
        this(varName, startRow, startColumn, endRow, endColumn);

        fComplexArray = realAndImags;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn,
                            String[][] strings)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fStrings = strings;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn,
                            boolean[][] booleans)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fBooleans = booleans;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn, String string)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fString = string;
    }

    public ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn,
                            ReadOnlyValue roDesc)
    {
        this(varName, startRow, startColumn, endRow, endColumn);
        fRODescription = roDesc;
    }

    /**
     * Shared by the public constructors; it leaves every data form null, so isEmpty stays true
     * until the calling constructor sets one.
     */
    private ValueDataSection(String varName, int startRow, int startColumn, int endRow, int endColumn)
    {
        fVarName = varName;
        setPositions(startRow, startColumn, endRow, endColumn);
    }

    public boolean isEmpty()
    {
        // True only when no data form is set.
        return fComplexArray == null && fStrings == null && fString == null && fRODescription == null &&
               fBooleans == null;
    }

    public String[][] getStrings()
    {
        return fStrings;
    }

    public String getRODescription()
    {
        return fRODescription.toString();
    }

    public String getString()
    {
        return fString;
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

    public boolean hasDataAt(int row, int column)
    {
        // Converts absolute coordinates to block offsets; for example, row 12 in a block starting
        // at row 10 becomes offset 2.
        int sRow = row - getStartRow();
        int sCol = column - getStartColumn();

        return hasRealDataAt(sRow, sCol) || hasTempDataAt(sRow, sCol);
    }

    private boolean hasRealDataAt(int row, int column)
    {
        // An offset must lie in 0 to (end - start) on each axis; for example, start column 3 and
        // end column 5 accept offsets 0 to 2.
        return row >= 0 && column >= 0 &&
               row <= getEndRow() - getStartRow() && column <= getEndColumn() - getStartColumn();
    }

    private boolean hasTempDataAt(int row, int column)
    {
        if (fTempColumns != null)
        {
            // Adds the start back, because pending edits are keyed by absolute row and column.
            Integer rowAsInt = new Integer(row + getStartRow());
            Integer colAsInt = new Integer(column + getStartColumn());

            if (fTempColumns.containsKey(colAsInt))
            {
                Hashtable rows = (Hashtable) fTempColumns.get(colAsInt);

                return rows.containsKey(rowAsInt);
            }
        }

        return false;
    }

    public Object getValueAt(int row, int column)
    {
        int sRow = row - getStartRow();
        int sCol = column - getStartColumn();

        // Pending edits take priority, so an edited cell shows its new text until a failed
        // evaluation clears it.
        if (hasTempDataAt(sRow, sCol))
        {
            return getTempValueAt(sRow, sCol);
        }
        else if (hasRealDataAt(sRow, sCol))
        {
            return getRealValueAt(sRow, sCol);
        }
        else
        {
            return null;
        }
    }

    private Object getTempValueAt(int row, int column)
    {
        if (fTempColumns != null)
        {
            Integer rowAsInt = new Integer(row + getStartRow());
            Integer colAsInt = new Integer(column + getStartColumn());

            if (fTempColumns.containsKey(colAsInt))
            {
                Hashtable rows = (Hashtable) fTempColumns.get(colAsInt);

                if (rows.containsKey(rowAsInt))
                {
                    return rows.get(rowAsInt);
                }
            }
        }

        return null;
    }

    private Object getRealValueAt(int row, int column)
    {
        if (isEmpty())
        {
            return null;
        }
        
        // The first non-null form wins; the single-string and description forms supply only the
        // cell at offset (0,0).
        if (fComplexArray != null)
        {
            return fComplexArray.getValueAt(row, column);
        }
        else if (fBooleans != null)
        {
            return Boolean.valueOf(fBooleans[row][column]);
        }
        else if (fStrings != null)
        {
            return fStrings[row][column];
        }
        else if (fString != null && row == 0 && column == 0)
        {
            return fString;
        }
        else if (fRODescription != null && row == 0 && column == 0)
        {
            return fRODescription.toString();
        }
        else
        {
            return null;
        }
    }

    public void setValuesAt(Object[][] value,
                            int startRow, int endRow,
                            int startColumn, int endColumn,
                            Object[] keys)
    {
        // A single-string section is assigned as a whole, without an index range, and its values
        // are quoted.
        boolean valueIsString = (fString != null) ? true : false;
        StringBuffer sb = new StringBuffer(fVarName);
        if (keys == null)
        {
            StringBuffer assign = new StringBuffer("[");

            if (!valueIsString)
            {
                // MATLAB indices start at 1, so each bound gains one; for example, rows 0 to 1 and
                // column 2 give name(1:2,3:3).
                sb.append("(");
                sb.append(startRow + 1);
                sb.append(":");
                sb.append(endRow + 1);
                sb.append(",");
                sb.append(startColumn + 1);
                sb.append(":");
                sb.append(endColumn + 1);
                sb.append(")");
            }

            int[] dims = com.mathworks.util.ArrayUtils.getLengths(value);
            int rows = dims[0];
            int cols = dims[1];

            // Builds a MATLAB matrix literal with commas between columns and semicolons between
            // rows; for example, a 2x2 value of 1, 2, 3, 4 yields [1,2;3,4].
            for (int r = 0; r < rows; ++r)
            {
                for (int c = 0; c < cols; ++c)
                {
                    if (!valueIsString)
                    {
                        assign.append(value[r][c].toString());
                    }
                    else
                    {
                        // Each string is escaped with quoteSingleQuotes and then wrapped in single
                        // quotes.
                        assign.append("'" +
                                      StringUtils.quoteSingleQuotes(value[r][c].toString())
                                      + "'");
                    }

                    if (c < cols - 1)
                    {
                        assign.append(",");
                    }

                    // Records the pending edit at absolute position (r + startRow, c +
                    // startColumn), so reads show it before MATLAB responds.
                    setTempValueAt(value[r][c], r + startRow,
                                   c + startColumn);
                }
                if (r < rows - 1)
                {
                    assign.append(";");
                }
            }
            assign.append("]");

            // For example, variable x with rows 0 to 1 and column 2 and values 5 and 6 produces
            // x(1:2,3:3) = [5;6];
            sb.append(" = ");
            sb.append(assign.toString());
            sb.append(";");

            Matlab m = new Matlab();

            // The handler has no message of its own, so a failure is reported with MATLAB's own
            // error text.
            m.eval(sb.toString(), new EvalHandler(null));
        }
    }

    /**
     * Completion observer for the assignment: on a failure with a String result, it drops all
     * pending edits, so reads fall back to the stored block, and then shows an alert.
     */
    class EvalHandler implements CompletionObserver
    {
        String fErrorMessage;

        EvalHandler(String errorMsg)
        {
            fErrorMessage = errorMsg;
        }

        public void completed(int exitStatus, Object arg)
        {
            if (Matlab.getExecutionStatus(exitStatus) != 0 && arg instanceof String)
            {
                fTempColumns = null;
                ArrayUtils.arrayViewAlert(null, (fErrorMessage != null) ? fErrorMessage : (String) arg);
            }
        }
    }

    private void setTempValueAt(Object value, int row, int column)
    {
        Integer rowAsInt = new Integer(row);
        Integer colAsInt = new Integer(column);

        // Created on the first edit, and again after a failure has reset it.
        if (fTempColumns == null)
        {
            fTempColumns = new Hashtable();
        }

        Hashtable rows;
        if (fTempColumns.containsKey(colAsInt))
        {
            rows = (Hashtable) fTempColumns.get(colAsInt);
        }
        else
        {
            rows = new Hashtable();
            fTempColumns.put(colAsInt, rows);
        }

        // Stored as text with the sentinel on both sides; for example, with sentinel * the value 5
        // is stored as *5*.
        rows.put(rowAsInt, new StringBuffer().append(sChangeSentinal).append(value).append(sChangeSentinal).toString());
    }

    public void setChangeSentinal(String comma)
    {
        // Sets the static sentinel, so it affects every section's later edits.
        sChangeSentinal = comma;
    }
}
