package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;

/**
 * Static helpers for moving tabular data between text and arrays, labelling columns and testing
 * selection edges of a JTable. The private constructor keeps the class from being instantiated.
 */
public final class SpreadsheetUtils {

    /**
     * Loaded on the first getResource call and then kept for the life of the class.
     */
    private static ResourceBundle sBundle = null;

    private SpreadsheetUtils() {
    }

    /**
     * Throws MissingResourceException if the bundle or the key cannot be found.
     */
    protected static String getResource(final String key) {
        if (sBundle == null) {
            sBundle = java.util.ResourceBundle.getBundle("com.mathworks.widgets.spreadsheet.resources.RES_Spreadsheet");
        }
        return sBundle.getString(key);
    }

    /**
     * Checks whether an array is a valid source of paste values.
     * A valid source of paste values is
     * <UL>
     *   <li>Non-null
     *   <li>Rectangular
     *   <li>Contains at least one row
     *   <li>No row of the array is null
     *   <li>No row of the array has a length of zero.
     * </UL>
     * @return {@code true} if the source of paste values is valid.
     */
    public static boolean isValidPasteSource(final Object[][] source) {
        boolean valid;
        if (source == null) {
            valid = false;
        } else {
            final int length = source.length;
            if (length == 0) {
                valid = false;
            } else if (source[0] == null) {
                valid = false;
            } else {
                final int row0Length = source[0].length;
                if (row0Length == 0) {
                    valid = false;
                } else {
                    valid = true;
                    // Row 0 sets the reference length, so checking starts at row 1. For example
                    // {{1, 2}, {3}} is rejected because row 1 has length 1.
                    for (int row = 1; row < length; row++) {
                        if (source[row] == null) {
                            valid = false;
                            break;
                        } else {
                            // Once a length mismatch clears valid it stays false. Only a null row
                            // ends the loop early.
                            valid = valid && (source[row].length == row0Length);
                        }
                    }
                }
            }
        }
        return valid;
    }
    /**
     * Converts values separated by tabs and line breaks to a two dimensional array of Objects. Line breaks can be a line
     * feed (LF, 0xA), carriage return (CR, 0xD) or carriage return, line feed (0xD 0xA)
     * <PRE>
     * For example "Tiger\tDog\tCat\nBlack\tWhite\tSpotted"
     * maps to the following 2D array
     *
     * Tiger  Dog   Cat
     * Black  White Spotted
     * </PRE>
     * Rows (column counts) shorter than the longest row are padded with {@code ""}.
     * @return a 2D array of values derived from the tabbed value string
     */
    public static Object[][] tabbedValuesToArray(final String tabbedText) {
        // Splits the text into rows on line breaks, then splits each row into cells on tabs, then
        // pads short rows. For example "a\tb\nc" gives {{"a", "b"}, {"c", ""}}. A null argument
        // throws NullPointerException.
        char tab = '\t';
        char lf = '\n';
        char cr = '\r';
        final List strings = new ArrayList();
        int temp = 0;
        int currentIndex = -1;
        // String.indexOf treats a fromIndex of -1 as 0, so this searches the whole text. Text with
        // no line break at all becomes a single row.
        if (tabbedText.indexOf(lf, currentIndex) == -1 && tabbedText.indexOf(cr, currentIndex) == -1) {
            strings.add(tabbedText);
        } else {
            int previousIndex = -1;
            // The first break is the earliest LF or CR in the text.
            currentIndex = nextLineBreak(tabbedText, 0);
            strings.add(tabbedText.substring(0, currentIndex));
            // Each pass finds the earliest LF or CR after the previous break. A CR followed by LF
            // counts as one break.
            while (currentIndex != -1) {
                previousIndex = currentIndex;
                if (tabbedText.startsWith("\r\n", previousIndex)) {
                    previousIndex++;
                }
                currentIndex = nextLineBreak(tabbedText, previousIndex + 1);
                if (currentIndex != -1) {
                    strings.add(tabbedText.substring(previousIndex + 1, currentIndex));
                } else {
                    currentIndex = tabbedText.indexOf(cr, previousIndex + 1);
                    if (currentIndex != -1) {
                        strings.add(tabbedText.substring(previousIndex + 1, currentIndex));
                    }
                }
            }
            // A break at the very end adds no empty last row. "a\nb\n" gives the rows "a" and "b",
            // while for "a\nb" the last row "b" is added here.
            if (previousIndex != tabbedText.length() - 1) {
                strings.add(tabbedText.substring(previousIndex + 1));
            }
        }
        final int length = strings.size();
        int colCount = -1;
        for (int idx = 0; idx < length; idx++) {
            final List row = new ArrayList();
            final String currentString = (String) strings.get(idx);
            temp = -1;
            // Every tab splits a cell. Adjacent tabs give an empty cell and a trailing tab gives
            // an empty last cell, so "a\t\tb" gives "a", "", "b".
            currentIndex = currentString.indexOf(tab, temp);
            if (currentIndex != -1) {
                row.add(currentString.substring(0, currentIndex));
                while (currentIndex != -1) {
                    temp = currentIndex;
                    currentIndex = currentString.indexOf(tab, currentIndex + 1);
                    if (currentIndex == -1) {
                        row.add(currentString.substring(temp + 1));
                    } else {
                        row.add(currentString.substring(temp + 1, currentIndex));
                    }
                }
            } else {
                row.add(currentString);
            }
            // The entry is replaced in place by its list of cells, so after this loop the list
            // holds lists, not strings.
            strings.set(idx, row);
            // Every row has at least one cell, so colCount ends at 1 or more. The result therefore
            // always has at least one row and one column.
            colCount = Math.max(row.size(), colCount);
        }

        // convert the list of list of strings into a 2d array.
        // if any rows are shorter than the longest row in the list, pad the row at the end with "".
        final Object[][] result = new Object[length][colCount];
        for (int row = 0; row < length; row++) {
            final List rowList = (ArrayList) strings.get(row);
            final int rowLen = rowList.size();
            for (int col = 0; col < colCount; col++) {
                if (col < rowLen) {
                    result[row][col] = rowList.get(col);
                } else {
                    result[row][col] = "";
                }
            }
            // Each row list is dropped from the list once it has been copied into the result.
            strings.set(row, null);
        }

        return result;
    }

    /**
     * Returns the index of the earliest LF or CR at or after fromIndex, or -1 if there is none.
     */
    private static int nextLineBreak(final String text, final int fromIndex) {
        final int lfIndex = text.indexOf('\n', fromIndex);
        final int crIndex = text.indexOf('\r', fromIndex);
        return (lfIndex == -1 || (crIndex != -1 && crIndex < lfIndex)) ? crIndex : lfIndex;
    }

    /**
     * Replicates an array into a specified number of rows and columns.
     * <PRE>
     * For example: The following array and rows =4 columns = 4 replicateArrayToSize
     * will map the following 2D array and map the values 1 and 2
     * onto a 4 row 4 column array
     *
     * 1 2
     *
     * 1 2 1 2
     * 1 2 1 2
     * 1 2 1 2
     * 1 2 1 2
     *
     * If the requested number of rows and columns is not
     * and exact multiple of the source array. The source array
     * is returned. Rows and or Columns are NOT pruned.
     * For example: The following array and rows =3 columns = 3 replicateArrayToSize
     * will map the following 2D array and map the values 1 and 2
     * onto the source array yielding a 2 row 2 column array
     *
     * 1 2
     * 1 2
     * </PRE>
     *
     * @return a 2D array of replicated values from the source, or null if the target has zero rows or columns,
     * or if the source is not a valid paste source.
     */
    public static Object[][] replicateArrayToSize(final Object[][] source, final int rows, final int columns) {
        Object[][] returnValue = null;
        // Returns null for an invalid source, or when rows or columns is zero.
        if (isValidPasteSource(source)) {

            if (rows != 0 && columns != 0) {
                // A 1 by 1 target returns the source itself, whatever the source's size.
                if ((rows == 1) && (columns == 1)) {
                    returnValue = source;
                } else {
                    final int maxRows = source.length;
                    final int maxCols = source[0].length;

                    // These count the whole tiles in each direction. For a 1 by 2 source and a 4
                    // by 4 target, rowMultiple is 4 and colMultiple is 2, and both remainders are
                    // 0.
                    final int rowMultiple = rows / maxRows;
                    final int colMultiple = columns / maxCols;

                    final int rowMod = rows % maxRows;
                    final int colMod = columns % maxCols;

                    // Tiling happens only when both target sizes are exact multiples. Otherwise
                    // the same source instance is returned, neither trimmed nor grown.
                    if ((rowMod == 0) && (colMod == 0)) {
                        returnValue = new Object[rows][columns];
                        for (int row = 0; row < rowMultiple; row++) {
                            for (int col = 0; col < colMultiple; col++) {
                                for (int row2 = 0; row2 < maxRows; row2++) {
                                    for (int col2 = 0; col2 < maxCols; col2++) {
                                        // Tile (row, col) starts at row * maxRows and col *
                                        // maxCols. The result shares the source's element
                                        // references.
                                        returnValue[row * maxRows + row2][col * maxCols + col2] = source[row2][col2];
                                    }
                                }
                            }
                        }
                    }
                    else {
                        returnValue = source;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Converts a two dimensional array to a string of values separated by tabs and line breaks.
     * <PRE>
     * For example:
     *
     * 1 2
     * 3 4
     * Maps to "1\t2\n3\t4\n".
     * If an array has rows with differing column counts,
     * each row contains only its own values and is not padded.
     * For example:
     *
     * 1 2
     * 3 4 5
     * Maps to "1\t2\n3\t4\t5\n".
     * </PRE>
     *
     * @return a String representation of the array with tab and newline delimited rows and columns
     */
    public static String arrayToTabbedValues(final Object[][] array) {
        // The buffer capacity is a guess of 7 characters per cell, using the first row's length. A
        // 3 by 4 array reserves 84 characters, and the buffer grows past that as needed.
        final int INITIAL_RATE = 7;
        final char TAB = '\t';
        final char LF = '\n';
        int initialSize = 1;
        // An empty array yields "" because the row loop never runs. A null array throws
        // NullPointerException.
        if (array.length > 0) {
            initialSize = array.length;
            if (array[0].length > 0) {
                initialSize = initialSize * array[0].length;
            }
        }
        final StringBuffer returnBuffer = new StringBuffer(initialSize * INITIAL_RATE);
        for (int row = 0; row < array.length; row++) {
            final Object[] objRow = array[row];
            for (int col = 0; col < objRow.length; col++) {
                final Object obj = objRow[col];
                // A null cell adds no text but still keeps its tab, so column positions stay
                // aligned.
                if (obj != null) {
                    returnBuffer.append(obj);
                }
                if (col < objRow.length - 1) {
                    returnBuffer.append(TAB);
                }
            }
            // Every row ends with LF, including the last one.
            returnBuffer.append(LF);
        }
        return returnBuffer.toString();
    }

    /**
     * Maps a zero-based column index to a letter label. 0 is "A", 25 is "Z", 26 is "AA", 701 is
     * "ZZ" and 702 is "AAA". A negative index gives "".
     */
    public static String getExcelSchemeHeaderLabel(final int colIndex) {
        final int ALPHABET_LENGTH = 26;
        String label = "";
        // Subtracting 1 after each division makes the letters a base-26 system with no zero digit.
        // That is why 26 becomes "AA" rather than "BA".
        for (int i = colIndex; i >= 0; i = i / ALPHABET_LENGTH - 1) {
            label = (char) ('\u0041' + i % ALPHABET_LENGTH) + label;
        }
        return label;
    }

    public static java.lang.String getPasteDataMenuResource() {
        String returnVal;
        // Windows and Macintosh use the pasteExcel key. Every other platform uses the pasteTabular
        // key.
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            returnVal = getResource("menu.pasteExcel");
        } else {
            returnVal = getResource("menu.pasteTabular");
        }
        return returnVal;
    }

    public static java.lang.String getPasteDataToolTipResource() {
        String returnVal;
        // Same platform split as the menu text, applied to the tooltip keys.
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            returnVal = getResource("tip.pasteExcel");
        } else {
            returnVal = getResource("tip.pasteTabular");
        }
        return returnVal;
    }

    /**
     * Determines if the edge of the current selection
     * is interior to the cell and is at the edge of a row or column.
     * If the selection edge intersects the cell edge and a top
     * edge is requested and the cell is the top row return true.
     * If the selection edge intersects the cell edge and a left
     * edge is requested and the cell is the left most column return true.
     * If the selection edge intersects the cell edge and a bottom
     * edge is requested and the cell the last row return true.
     * If the selection edge intersects the cell edge and a right
     * edge is requested and the cell is the right most column return true.
     * <P>
     * If the selection edge if exterior to the cell, or the cell is internal
     * to the current selection or if the selection edge is "internal" to the
     * cell return false.
     * </P>
     * @param table an instance of JTable
     * @param row a row index of a cell in table
     * @param col a column index of a cell in table
     * @param edgePos the position of the edge
     *                Valid values are 1 (top), 2 (left), 3 (bottom) and 4 (right).
     * @param isRowPos {@code true} if the row is in a selection {@code false} otherwise.
     *
     * @return {@code true} if a selection edge intersects the cell edge. {@code false} otherwise.
     *
     * @throws IllegalArgumentException if edgePos is not a valid position value.
     */
    public static boolean selectionEdgeIntAbutsCellEdge(final JTable table,
            final int row,
            final int col,
            final int edgePos,
            final boolean isRowPos) {
        boolean abuts = false;
        // Only a cell in a selected row is considered. When isRowPos is false the result is false,
        // edgePos is not checked and nothing is thrown.
        if (isRowPos) {
            switch (edgePos) {
                case 1: // top
                    // The top edge of the first row always abuts. The row 0 test also keeps row -
                    // 1 from going negative.
                    abuts = row == 0 || !table.isRowSelected(row - 1);
                    break;
                case 2: // left
                    // Likewise, the left edge of column 0 always abuts.
                    abuts = col == 0 || (col != 0 && !table.isColumnSelected(col - 1));
                    break;
                case 3: // bottom
                    abuts = !table.isRowSelected(row + 1);
                    break;
                case 4: // right
                    abuts = !table.isColumnSelected(col + 1);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        }
        return abuts;
    }

    /**
     * Determines if the edge of the current selection
     * is exterior to the cell and abutting the edge of a row or column.
     * If the selection edge intersects the cell edge and a top
     * edge is requested and the cell in the row adjacent from the selection edge return true.
     * <P>
     * If the selection edge if exterior to the cell, or the cell is internal
     * to the current selection or if the selection edge is "internal" to the
     * cell return false.
     * </P>
     * @param table an instance of JTable
     * @param row a row index of a cell in table
     * @param col a column index of a cell in table
     * @param edgePos the position of the edge
     *                Valid values are 1 (top), 2 (left), 3 (bottom) and 4 (right).
     * @param isRowPos {@code true} if the row is in a selection {@code false} otherwise.
     *
     * @return {@code true} if a selection edge abuts the cell edge. {@code false} otherwise.
     *
     * @throws IllegalArgumentException if edgePos is not a valid position value.
     */
    public static boolean selectionEdgeExtAbutsCellEdge(final JTable table,
            final int row,
            final int col,
            final int edgePos,
            final boolean isRowPos) {
        boolean abuts = false;
        // Only a cell outside a selected row is considered. When isRowPos is true the result is
        // false, edgePos is not checked and nothing is thrown.
        if (!isRowPos) {
            switch (edgePos) {
                case 1: // top
                    // The neighbour across the requested edge must be selected, and so must the
                    // cell's own column. The row > 0 test keeps row - 1 from going negative.
                    abuts = row > 0 && table.isColumnSelected(col) && table.isRowSelected(row - 1);
                    break;
                case 2: // left
                    // Mirrors the top case for columns. The cell's row must be selected, and col >
                    // 0 keeps col - 1 from going negative.
                    abuts = col > 0 && table.isRowSelected(row) && table.isColumnSelected(col - 1);

                    break;
                case 3: // bottom

                    abuts = table.isColumnSelected(col) && table.isRowSelected(row + 1);
                    break;

                case 4: // right

                    abuts = table.isRowSelected(row) && table.isColumnSelected(col + 1);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        }
        return abuts;
    }

    /**
     * Returns a formatted version of {@code obj} using the specified
     * {@code java.text.Format} instance.
     * <p> If the specified object is not a <code>Number</code> and is not supported
     * by {@code format}, then the object is simply returned.
     * @param obj an object to be formatted
     * @param format an instance of {@code java.text.Format} used to format the object
     *
     * @return An {@code Object} representing the formatted {@code obj}. For a null {@code obj} or
     * a null {@code format}, {@code obj} is returned.
     */
    public static Object getFormattedObject(final Object obj, final Format format) {
        Object result;
        // A null object or a null format returns obj unchanged.
        if (obj == null || format == null) {
            result = obj;
        } else {
            if (obj instanceof Number) { // IllegalArgumentException thrown if this assumption is incorrect.
                result = format.format(obj);
            } else {
                // A non-number is formatted only by a PolymorphicNumberFormat that supports its
                // class. Anything else comes back as the original object, not as a string.
                if (format instanceof PolymorphicNumberFormat
                        && ((PolymorphicNumberFormat) format).isClassSupported(obj)) {
                    result = format.format(obj);
                } else {
                    result = obj;
                }
            }
        }
        return result;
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
}
