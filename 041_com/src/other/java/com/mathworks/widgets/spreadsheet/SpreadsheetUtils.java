package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel;
import com.mathworks.widgets.spreadsheet.color.CompositeColorArrayTableModel;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

public final class SpreadsheetUtils
{
    /**
     * Loaded once when the class initialises; every label lookup below depends on this bundle.
     */
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.widgets.spreadsheet.resources.RES_Spreadsheet");  // NON-NLS

    private SpreadsheetUtils()
    {
    }

    /**
     * Throws MissingResourceException if the key is absent from the bundle.
     */
    static String getResource(String key)
    {
        return sBundle.getString(key);
    }

    /**
     * Utility to determine if a 2D Object array is valid as a paste source.
     * Criteria to be considered valid require all of the following:
     * <li> source is non-null
     * <li> # rows &gt; 0
     * <li> # cols &gt; 0
     * <li> every row's length is equal to the first row's length
     *
     * @param source source to check
     * @return <code>true</code> if source is valid; <code>false</code> otherwise
     */
    public static boolean isValidPasteSource(Object[][] source)
    {
        boolean validity = true;

        if (source == null) {
            validity = false;
        }
        else {
            final int srcRows = source.length;

            if (srcRows == 0) {
                validity = false;
            }
            else {
                Object[] srcRow;

                // A null first row makes the source invalid, because its length sets the required
                // column count.
                if ((srcRow = source[0]) == null) {
                    validity = false;
                }
                else {
                    final int srcCols = srcRow.length;

                    if (srcCols == 0) {
                        validity = false;
                    }
                    else {
                        // ensures Object[][] src is rectangular
                        for (int i = 1; i < srcRows; i++) {
                            // Once validity is false, the && short-circuits, so later null rows
                            // are never dereferenced.
                            validity = validity && ((srcRow = source[i]) != null) && srcRow.length == srcCols;
                        }
                    }
                }
            }
        }

        return validity;
    }

    /**
     * Utility to turn a String of tab/row separated values (such as might be
     * retrieved from Excel using Clipboard.getContents) into a
     * <code>Object[][]</code>. Strings separated write using "\n", "\r", or
     * "\r\n" to separate rows (new lines).
     *
     * @param tabbedValues String of values to turn into 2D array
     * @return <code>Object[][]</code> representation of <code>tabbedValues</code>
     */
    public static Object[][] tabbedValuesToArray(final String tabbedValues)
    {
        // holds the row strings first, then each row's list of cell values
        final List<Object> rows = new ArrayList<Object>();
        
        // A negative fromIndex is treated as 0, so the whole string is searched. With no line
        // break, the input is a single row.
        if (tabbedValues.indexOf(LF, -1) == -1 && tabbedValues.indexOf(CR, -1) == -1) {
            rows.add(tabbedValues);
        }
        else {
            String[] newRows = new String[0];
            
            // With both CR and LF present, the string is split on either character.
            // StringUtils.split merges adjacent separators, so "\r\n" counts as one break, and
            // blank lines or a trailing break produce no row.
            if (tabbedValues.indexOf(CR) >= 0 && tabbedValues.indexOf(LF) >= 0) {
                newRows = StringUtils.split(tabbedValues, LF + "" + CR);
            }
            else if (tabbedValues.indexOf(LF) >= 0) {
                newRows = StringUtils.split(tabbedValues, String.valueOf(LF));
            }
            else if (tabbedValues.indexOf(CR) >= 0) {
                newRows = StringUtils.split(tabbedValues, String.valueOf(CR));
            }
            
            rows.addAll(Arrays.asList(newRows));
        }
        
        final int rowCount = rows.size();
        
        int colCount = 0;

        for (int i = 0; i < rowCount; i++) {
            final List<String> row = new ArrayList<String>();
            
            final String origStr = (String) rows.get(i);
            
            // Tabs are scanned by hand rather than with StringUtils.split so that empty cells are
            // kept. For example, "a\t\tb" gives ["a", "", "b"] and "a\t" gives ["a", ""].
            final int startTabIdx = origStr.indexOf(TAB, -1);

            if (startTabIdx == -1) {
                row.add(origStr);
            } else {
                row.add(origStr.substring(0, startTabIdx));

                int oldTab, tabIdx;
                // oldTab marks the tab that opens the current cell. For "a\tb\tc": "a" is added
                // first, then "b" (between tabs 1 and 3), then "c" once no further tab is found.
                for (oldTab = tabIdx = startTabIdx; tabIdx != -1; oldTab = tabIdx) {
                    if ((tabIdx = origStr.indexOf(TAB, tabIdx + 1)) == -1) {
                        row.add(origStr.substring(oldTab + 1));
                    } else {
                        row.add(origStr.substring(oldTab + 1, tabIdx));
                    }
                }
            }

            // Each row string is replaced by its cell list, so the same list serves both passes.
            rows.set(i, row);
            colCount = Math.max(row.size(), colCount);
        }

        // The column count is the widest row; shorter rows are padded with empty strings.
        final Object[][] vals = new Object[rowCount][colCount];

        for (int i = 0; i < rowCount; i++) {
            final List<?> row = (List<?>) rows.get(i);
            final int rowLen = row.size();

            for (int j = 0; j < colCount; j++) {
                vals[i][j] = j < rowLen ? row.get(j) : StringUtils.EMPTY;
            }

            rows.set(i, null); // encourage garbage collection
        }
        return vals;
    }

    /**
     * Utility to paste a <code>Object[][]</code> source into a target
     * Object[][] of a pre-specified size. If source does not divide evenly
     * into target, <code>source</code> is returned.
     *
     * @param source <code>Object[][]</code> to replicate
     * @param targRows number of rows in target <code>Object[][]</code> size
     * @param targCols number of cols in target <code>Object[][]</code> size
     * @return replication of source into a new <code>Object[][]</code> of size
     * [<code>targRows x targCols</code>], or <code>null</code> if the source
     * is not valid or the target is empty.
     */
    public static Object[][] replicateArrayToSize(Object[][] source, int targRows, int targCols)
    {
        if (!SpreadsheetUtils.isValidPasteSource(source)) {
            return null;
        }

        if (targRows == 0 || targCols == 0) {
            return null;
        }
        else if (targRows == 1 && targCols == 1) {
            return source;
        }
        else {
            final int srcRows = source.length;
            final int srcCols = source[0].length;

            // A target of 1 on a dimension keeps the source's full extent there, with no tiling.
            // For example, a 2x3 source into 1x6 gives a 2x6 result.
            final int rowReps = targRows == 1 ? 1 : targRows / srcRows;
            final int colReps = targCols == 1 ? 1 : targCols / srcCols;

            // Any remainder means the target is not an exact multiple. For example, a 2x3 source
            // into 3x3 leaves rowRem 1, and source is returned unchanged.
            final int rowRem = targRows % srcRows;
            final int colRem = targCols % srcCols;

            final boolean evenlyDivisible =
                ((rowRem == 0 || targRows == 1) && (colRem == 0 || targCols == 1));

            if (evenlyDivisible) {
                // Math.max covers a target of 1 on a dimension, where the source is larger than
                // the target.
                final Object[][] newElems =
                    new Object[Math.max(targRows, srcRows)][Math.max(targCols, srcCols)];

                for (int i = 0; i < rowReps; i++) {
                    for (int j = 0; j < colReps; j++) {
                        for (int y = 0; y < srcRows; y++) {
                            System.arraycopy(source[y],
                                             0,
                                             newElems[i * srcRows + y],
                                             0 + j * srcCols,
                                             srcCols);
                        }
                    }
                }

                return newElems;
            }
            else {
                return source;
            }
        }
    }

    /**
     * Utility to return a tab delimited string of an Object[][]. Rows are
     * separated by \n.
     *
     * @param arr Object[][] to represent as a String
     * @return String representation of <code>arr</code>
     */
    public static String arrayToTabbedValues(Object[][] arr)
    {
        // The capacity is only a sizing hint of about 7 characters per cell, based on the first
        // row's width.
        int capacity = 1;

        if (arr.length > 0) {
            capacity = arr.length;

            if (arr[0].length > 0) {
                capacity *= arr[0].length;
            }
        }

        final StringBuilder builder = new StringBuilder(capacity * 7);

        for (Object[] row : arr) {
            for (int j = 0; j < row.length; j++) {
                final Object val = row[j];

                // A null cell is written as an empty field, but its tab is still emitted, so
                // columns stay aligned.
                if (val != null) {
                    builder.append(val);
                }

                if (j < row.length - 1) {
                    builder.append(TAB);
                }
            }

            // Every row ends with '\n', including the last.
            builder.append('\n');
        }

        return builder.toString();
    }

    /**
     * Utility to return a header label of the form typically seen in Excel.
     * Alphabetic characters are split into factors of 26 to increase the
     * total size of the label.
     *
     * @param colIdx The index of interest (0-based) of the column / row number
     *
     * @return String representing Col as a character string
     *
     * EXAMPLE : 27 returns AB
     */
    public static String getExcelSchemeHeaderLabel(int colIdx)
    {
        final int numAlphaLetters = 26;

        String label = "";

        while (colIdx >= 0) {
            final char mod = (char)(colIdx % numAlphaLetters);
            // The -1 shifts to the next digit with A standing for 1. For 27: the digit is 1 (B),
            // then 27/26-1 = 0 gives A, then -1 ends the loop.
            colIdx = colIdx / numAlphaLetters - 1;
            label = (char)(mod + 'A') + label;
        }

        return label;
    }

    public static String getPasteDataMenuResource()
    {
        // Windows and Macintosh use a different label from other platforms.
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {     // NON-NLS
            return SpreadsheetUtils.getResource("Action.paste-excel-data.Label");     // NON-NLS
        }
        else {
            return SpreadsheetUtils.getResource("menu.pasteTabular");     // NON-NLS
        }
    }

    public static String getPasteDataToolTipResource()
    {
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {     // NON-NLS
            return SpreadsheetUtils.getResource("Action.paste-excel-data.Tooltip");     // NON-NLS
        }
        else {
            return SpreadsheetUtils.getResource("tip.pasteTabular");     // NON-NLS
        }
    }

    /**
     * Determines whether there exists a selection on an edge internal to the
     * cell defined by it's row, column, and edge side.
     *
     * @param table JTable containing selection
     * @param row Row of cell of interest
     * @param column Column of cell of interest
     * @param position Edge of cell of interest (1 north, 2 west, 3 south, 4 east)
     * @param selected Pass true if cell is currently selected
     *
     * @return true if an edge internal to the cell defined by position is selected
     *
     * Pass true for selected to provide additional information about other
     * selected edges abutting the current cell. This will be internally
     * evaluated to determine if an edge should be drawn on the external side
     * of a selected cell.
     *
     * If <code>selected</code> is <code>true</code>, a selection on
     * <code>position</code> side of the cell defined by <code>row</code> and
     * <code>column</code> should be painted as an internal edge, so the method
     * will return <code>true</code>.
     */
    public static boolean selectionEdgeIntAbutsCellEdge(JTable table,
                                                        int row,
                                                        int column,
                                                        int position,
                                                        boolean selected)
    {
        // When selected is false, the result is always false and position is not checked.
        boolean edgeSelected = false;

        if (selected) {
            switch (position) {
            case 1: // north
            {
                // The first row or column always counts as a selection boundary, so the edge is
                // drawn.
                edgeSelected = row == 0 || !table.isRowSelected(row - 1);
                break;
            }
            case 2: // west
            {
                edgeSelected = column == 0 || !table.isColumnSelected(column - 1);
                break;
            }
            case 3: // south
            {
                // There is no bounds check here; this relies on the table reporting a row past the
                // last one as unselected.
                edgeSelected = !table.isRowSelected(row + 1);
                break;
            }
            case 4: // east
            {
                edgeSelected = !table.isColumnSelected(column + 1);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid position argument."); // NON-NLS
            }
            }
        }

        return edgeSelected;
    }
    
    /**
     * Determines which colors the cell at row, col, has on the given edge.
     *
     * @param colorArrayModel Color model for the spreadsheet
     * @param row            Row of cell of interest
     * @param col            Column of cell of interest
     * @param edge           Edge of cell of interest (1 north, 2 west, 3 south, 4 east)
     *
     * @return The colors of the edge, with null entries where the edge has no color.
     */ 
    public static Color[] colorsOnCellEdge(ColorArrayTableModel colorArrayModel,
                                               int row,
                                               int col,
                                               int edge)
    {
        // The colour count at (0,0) sets the number of colour layers, and every cell's array is
        // assumed to have that length. With no layers, the shared empty array is returned.
        if (colorArrayModel.getColorsAt(0, 0).length == 0) {
            return CompositeColorArrayTableModel.NO_COLORS;
    }
        
        Color[] cellColors, edgeColors, compareColors;
        edgeColors = new Color[colorArrayModel.getColorsAt(0, 0).length];

        cellColors = colorArrayModel.getColorsAt(row, col);

        switch (edge) {
            case 1: // north
            {
                // The first row or column is compared against an all-null array, so every colour
                // the cell has is drawn on its outer edge.
                if (row == 0) {
                    compareColors = new Color[colorArrayModel.getColorsAt(0, 0).length];
                } else {
                    compareColors = colorArrayModel.getColorsAt(row - 1, col);
                }
                break;
            }
            case 2: // west
            {
                if (col == 0) {
                    compareColors = new Color[colorArrayModel.getColorsAt(0, 0).length];
                } else {
                    compareColors = colorArrayModel.getColorsAt(row, col - 1);
                }
                break;
            }
            case 3: // south
            {
                // There is no bounds check; row + 1 is passed straight to the model.
                compareColors = colorArrayModel.getColorsAt(row + 1, col);
                break;
            }
            case 4: // east
            {
                compareColors = colorArrayModel.getColorsAt(row, col + 1);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid position argument."); // NON-NLS
            }
        }
            
        // A layer's colour is drawn only where this cell has it and the neighbour does not. For
        // example, a cell [red, null] against a neighbour [red, blue] gives [null, null], and
        // against [null, null] gives [red, null].
        for (int i = 0; i < cellColors.length; i++) {
            if (cellColors[i] != null) {
                if (compareColors[i] == null) {
                    edgeColors[i] = cellColors[i];
                } 
            }
        }
        return edgeColors;
    }

    /**
     * Determines whether there exists a selection on an edge external to the
     * cell defined by it's row, column, and edge side.
     *
     * @param table JTable containing selection
     * @param row Row of cell of interest
     * @param column Column of cell of interest
     * @param position Edge of cell of interest (1 north, 2 west, 3 south, 4 east)
     * @param selected Pass true if cell is currently selected
     *
     * @return true if an edge external to the cell defined by position is selected
     *
     * Pass true for selected to provide additional information about other
     * selected edges abutting the current cell. This will be used to determine if an
     * edge should be drawn on the external side of a selected cell. For example,
     * consider the following table where number (1-3) denote selection :
     *
     *
     *      col1    col2     col3
     *     .-----.--------.---------.
     * 1   |     |   1    |         |
     *     :-----.--------.---------:
     * 2   |     |   2    |         |
     *     :-----*--------*---------:
     * 3   |     |   3    |         |
     *     '-----'--------'---------'
     *
     * Here (row, col) : (2, 2) is selected, so it's WEST edge abuts some
     * selection's EAST edge but it's EAST edge abuts no selection's WEST edge.
     *
     * In this case, there's no reason to draw the EAST edge since the entire
     * column will be enclosed in another line. If selected is false, a method
     * call for (2, 1, EAST) will return true since it's abutting the cell
     * denoted by the * and passing false indicates the cell's not currently
     * selected. If selected is true, this method will return false even though
     * the east edge does abut a selected cell.
     */
    public static boolean selectionEdgeExtAbutsCellEdge(JTable table,
                                                        int row,
                                                        int column,
                                                        int position,
                                                        boolean selected)
    {
        // When selected is true, the result is always false and position is not checked.
        boolean edgeSelected = false;

        if (!selected) {
            switch (position) {
            case 1: // north
            {
                // The neighbouring cell counts as selected only when both its row and its column
                // are selected.
                edgeSelected = row > 0 && table.isColumnSelected(column) && table.isRowSelected(row - 1);
                break;
            }
            case 2: // west
            {
                edgeSelected = column > 0 && table.isRowSelected(row) && table.isColumnSelected(column - 1);
                break;
            }
            case 3: // south
            {
                edgeSelected = table.isColumnSelected(column) && table.isRowSelected(row + 1);
                break;
            }
            case 4: // east
            {
                edgeSelected = table.isRowSelected(row) && table.isColumnSelected(column + 1);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid position argument."); // NON-NLS
            }
            }
        }

        return edgeSelected;
    }

    /**
     * @param value JComponent-friendly value
     *
     * @return alignment (SwingConstants.LEFT, RIGHT)
     */
    public static int getTextAlignment(Object value)
    {
        final int curStyle;

        // Number and ComplexScalar values are right-aligned; everything else, including null, is
        // left-aligned.
        if (value instanceof Number || value instanceof ComplexScalar) {
            curStyle = SwingConstants.RIGHT;
        } else {
            curStyle = SwingConstants.LEFT;
        }

        return curStyle;
    }

    /**
     * Utility to get a String representation of a JTable selection. Table dims
     * are required to determine if a SOUTH or EAST selection has "end".
     *
     * For instance, selectionInterval = [0, 2] out of table range [0, 2], a
     * getSelectionString(selectionInterval, 3) will return ":". If table range was
     * [0, 3], then result = "1:3".
     *
     * If the selectionIntervals have more than one entry, a list format is
     * returned. Suppose selectionIntervals = {[0, 2], [3, 4]} in a range
     * larger than 5, we will return "[1:3,4:5]".
     *
     * @param intervals selection intervals in the format of a row header string
     * @param range length of table range
     *
     * @return String representing the selection interval
     */
    public static String getSelectionString(final List<int[]> intervals, final int range)
    {
        // A single interval is returned bare, without brackets. An empty list gives "[]".
        if (intervals.size() == 1) {
            final int[] interval = intervals.get(0);
            return getSelectionString(interval[0], interval[1], range);
        }
        else {
            final StringBuilder builder = new StringBuilder();
            builder.append("["); // NON-NLS

            for (int i = 0; i < intervals.size(); i++) {
                final int[] interval = intervals.get(i);
                builder.append(getSelectionString(interval[0], interval[1], range));

                if (i < intervals.size() - 1) {
                    builder.append(",");
                }
            }

            builder.append("]"); // NON-NLS

            return builder.toString();
        }
    }

    /**
     * Indices are 0-based, and the output is 1-based. For range 10: [2,4] gives "3:5", [2,9] gives
     * "3:end", [9,9] gives "end" and [0,9] gives ":".
     */
    private static String getSelectionString(final int min, final int max, final int range)
    {
        final String str;

        if (min == max) {
            // With range 1, a lone index 0 gives "1", not "end" or ":", because this branch is
            // taken before the full-range test.
            if (range > 1 && min == range - 1) {
                str = "end"; // NON-NLS
            }
            else {
                str = Integer.toString(min + 1);
            }
        } else if (min == 0 && max == range - 1) {
            str = ":"; // NON-NLS
        }
        else {
            if (range > 1 && max == range - 1) {
                str = Integer.toString(min + 1) + ":end"; // NON-NLS
            }
            else {
                str = Integer.toString(min + 1) + ":" + Integer.toString(max + 1);
            }
        }
        return str;
    }

    /**
     * Expects indices in ascending order. For example, {1,2,3,7,9,10} gives [1,3], [7,7] and
     * [9,10]. A null or empty input gives an empty list.
     */
    public static List<int[]> getSelectionIntervals(final int[] selectedIndices)
    {
        final List<int[]> selectionIntervals = new ArrayList<int[]>();

        if (selectedIndices == null || selectedIndices.length == 0) {
            return new ArrayList<int[]>();
        }
        else if (selectedIndices.length == 1) {
            selectionIntervals.add(new int[] { selectedIndices[0], selectedIndices[0] });
            return selectionIntervals;
        }
        else if (selectedIndices.length >= 2) {
            // When the count equals the span from first to last, there is no gap, so a single
            // interval covers everything.
            if (selectedIndices.length == selectedIndices[selectedIndices.length - 1] - selectedIndices[0] + 1) {
                final int[] interval = new int[2];
                interval[0] = selectedIndices[0];
                interval[1] = selectedIndices[selectedIndices.length - 1];
                Arrays.sort(interval);
                selectionIntervals.add(interval);
                return selectionIntervals;
            }

            int[] interval = new int[] { selectedIndices[0], -1 };
            for (int i = 1; i < selectedIndices.length; i++) {
                // The last index must close the open interval itself, because no later index
                // exists to trigger the close.
                if (i == selectedIndices.length - 1) {
                    if (Math.abs(selectedIndices[i] - selectedIndices[i - 1]) > 1) {
                        interval[1] = selectedIndices[i - 1];
                        Arrays.sort(interval);
                        selectionIntervals.add(interval);
                        selectionIntervals.add(new int[] { selectedIndices[i], selectedIndices[i] });
                    }
                    else {
                        interval[1] = selectedIndices[i];
                        Arrays.sort(interval);
                        selectionIntervals.add(interval);
                    }
                }
                else {
                    // A gap of more than 1 ends the current interval at the previous index and
                    // opens a new one. A difference of 0 keeps the same interval.
                    if (Math.abs(selectedIndices[i] - selectedIndices[i - 1]) > 1) {
                        interval[1] = selectedIndices[i - 1];
                        Arrays.sort(interval);
                        selectionIntervals.add(interval);
                        interval = new int[] { selectedIndices[i], -1 };
                    }
                }
            }
        }
        return selectionIntervals;
    }

    private static final char TAB = '\t';
    private static final char LF = '\n';
    private static final char CR = '\r';
    private static final int LENGTH_OF_ALPHABET = 26;

    /** Spreadsheet context name */
    public static final String SPREADSHEET_CONTEXT = "SpreadsheetTable"; // NON-NLS

    /**
     * Action ID for Paste Table (GUI Table).
     */
    public static final String PASTE_EXCEL_ID = "paste-excel-data"; // NON-NLS

    public static final String GENERIC_INSERT_ID = "generic-insert"; // NON-NLS

    public static final String GENERIC_DELETE_ID = "generic-delete"; // NON-NLS
    
    static final String STOP_EDITING_ID = "stop-editing-spreadsheet";    // NON-NLS
}
