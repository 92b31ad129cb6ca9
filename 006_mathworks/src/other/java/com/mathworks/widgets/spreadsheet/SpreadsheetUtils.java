/*
 * Static helpers for a spreadsheet table widget. They convert between tab-separated text and
 * rectangular Object[][] grids for copy and paste, check and tile paste data to fill a target
 * area, and build column labels of the form A, B, …, AA. They also pick paste menu and tooltip
 * strings by platform from a resource bundle that is loaded lazily into a shared static field. The
 * remaining helpers decide which cell edges lie on a selection border, and format cell values for
 * display.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;

public final class SpreadsheetUtils {
    
    private SpreadsheetUtils() {   }

    private static ResourceBundle sBundle;
    
    /**
     * The bundle is loaded on the first call and reused afterwards. ResourceBundle.getString
     * throws MissingResourceException for a key the bundle lacks.
     */
    protected static String getResource(String key) {
        if (sBundle == null) {
            sBundle = ResourceBundle.getBundle("com.mathworks.widgets.spreadsheet.resources.RES_Spreadsheet");
        }
        return sBundle.getString(key);
    }
    
    /**
     * Returns true only when the grid is non-null, has at least one row, has a non-null and
     * non-empty first row, and every later row is non-null with the first row's length. For
     * example, {{a,b},{c}} is rejected.
     */
    public static boolean isValidPasteSource(Object[][] pasteSource) {

        boolean validTabularValues = true;
        
        if (pasteSource == null) {
            validTabularValues = false;
        } else {
            int numRows = pasteSource.length;
            if (numRows == 0) {
                validTabularValues = false;
            } else {
                Object[] firstRow = pasteSource[0];
                if (firstRow == null) {
                    validTabularValues = false;
                } else {
                    int numColumns = firstRow.length;
                    if (numColumns == 0) {
                        validTabularValues = false;
                    } else {
                        for (int row = 1 ; row < numRows ; row++) {
                            Object[] rowContents = pasteSource[row];
                            if (rowContents == null) {
                                validTabularValues = false;
                            } else {
                                // Once false, the flag stays false. The loop does not stop early,
                                // so every row is still visited.
                                validTabularValues = validTabularValues && (rowContents.length == numColumns);
                            } 
                       }
                    }
                }
            }
        }
        
        return validTabularValues;
    }
    
    private static final char TAB = '\t', LF = '\n', CR = '\r';
    
    /**
     * Splits text into rows at LF, CR or CRLF, then splits each row at tabs, and pads shorter rows
     * with "" to the widest row. For example, "a\tb\nc" becomes [["a","b"],["c",""]]. A single
     * trailing line break adds no row, an empty line in the middle gives a row holding one "", and
     * "" gives a 1x1 grid of "". Null input throws NullPointerException.
     */
    public static Object[][] tabbedValuesToArray(String tabbedValues) {
        
        int offset;
        
        List values = new ArrayList();
        // String.indexOf treats a negative start index as 0, so the whole string is searched.
        if (tabbedValues.indexOf(LF, -1) == -1 && tabbedValues.indexOf(CR, -1) == -1) {
            values.add(tabbedValues);
        } else {
            int fromIndex = -1;
            // Each break is the earliest LF or CR; a CR followed by LF counts as one break.
            int cr = nextLineBreak(tabbedValues, 0);
            
            // When a line break exists, the text before the first break is always the first row,
            // even if it is empty.
            values.add(tabbedValues.substring(0, cr));
            
            while (cr != -1) {
                // On CRLF, fromIndex moves onto the LF so that the pair ends only one row. For
                // "a\r\nb", the next row then starts at "b" rather than at an empty line.
                fromIndex = tabbedValues.startsWith("\r\n", cr) ? cr + 1 : cr;
                cr = nextLineBreak(tabbedValues, fromIndex + 1);
                if (cr != -1) {
                    values.add(tabbedValues.substring(fromIndex + 1, cr));
                }
            }
            // fromIndex points at the last break character. If that is the final character, as in
            // "a\n" or "a\r\n", no empty row is added.
            if (fromIndex != tabbedValues.length() - 1) {
                values.add(tabbedValues.substring(fromIndex + 1));
            }
        }
        
        int rows = values.size();
        
        int columns = -1;
        List rowValues;
        String values0;
        for (int i = 0; i < rows; i++) {
            rowValues = new ArrayList();
            values0 = (String) values.get(i);
            // A row without tabs becomes a single cell. A trailing tab yields a final empty cell:
            // "a\t" gives ["a", ""].
            if ((offset = values0.indexOf(TAB, -1)) == -1) {
                rowValues.add(values0);
            } else {
                rowValues.add(values0.substring(0, offset));
                
                while (offset != -1) {
                    int oldOffset =  offset;
                    if ((offset = values0.indexOf(TAB, offset + 1)) == -1) {
                        rowValues.add(values0.substring(oldOffset + 1));
                        // offset is now -1, so continue ends the while loop right after the last
                        // cell is added.
                        continue;
                    }
                    rowValues.add(values0.substring(oldOffset + 1, offset));
                }
            }
            // Each String row is replaced in place by its list of cells; the second pass casts the
            // rows back to lists.
            values.set(i, rowValues);
            // columns ends as the widest row's cell count, which sets the width of the result.
            columns = Math.max(rowValues.size(), columns);
        }
        
        Object[][] pasteSource = new Object[rows][columns];
        for (int i = 0; i < rows; i++) {
            rowValues = (ArrayList) values.get(i);
            int numColumnValues = rowValues.size();
            for (int j = 0; j < columns; j++) {
                if (j < numColumnValues) {
                    pasteSource[i][j] = rowValues.get(j);
                } else {
                    // Pads missing cells with "" rather than null, so every cell holds a String.
                    pasteSource[i][j] = "";
                }
            }
            // Drops the row list once it has been copied, so it can be collected while the rest is
            // still being copied.
            values.set(i, null);
        }
        
        return pasteSource;
    }

    /**
     * Returns the index of the earliest LF or CR at or after fromIndex, or -1 if there is none.
     */
    private static int nextLineBreak(String text, int fromIndex) {
        int lf = text.indexOf(LF, fromIndex), cr = text.indexOf(CR, fromIndex);
        return (lf == -1 || (cr != -1 && cr < lf)) ? cr : lf;
    }
    
    /**
     * Tiles the source across the target size only when the target is an exact multiple of the
     * source in both directions. It returns null for an invalid source or a zero target dimension.
     * It returns the source unchanged when the target is 1x1 or is not a whole multiple. The cells
     * of the result share their object references with the source.
     */
    public static Object[][] replicateArrayToSize(Object[][] startArray, int endRows, int endColumns) {
        
        if (!SpreadsheetUtils.isValidPasteSource(startArray)) {
            return (Object[][]) null;
        }
        
        if (endRows == 0 || endColumns == 0) {
            return (Object[][]) null;
        }
        
        // Checked before the multiple test, so a 1x1 target returns even a larger source whole.
        if (endRows == 1 && endColumns == 1) {
            return startArray;
        }
        
        int startRows = startArray.length;
        int startColumns = startArray[0].length;
        
        int replicateDownBy = endRows / startRows;
        int replicateAcrossBy = endColumns / startColumns;
        
        int adjustedStartAreaRows = endRows % startRows;
        int adjustedStartAreaColumns = endColumns % startColumns;
        
        // For example, with a 2x1 source, a 3x3 target gives 3 % 2 = 1 and the source comes back
        // as it is, while a 4x3 target is tiled 2 times down and 3 times across.
        if (adjustedStartAreaRows != 0 || adjustedStartAreaColumns != 0) {    
            return startArray;
        } else {
            Object[][] result = new Object[endRows][endColumns];
            
            for (int rowReplication = 0; rowReplication < replicateDownBy; rowReplication++) {
                for (int columnReplication = 0; columnReplication < replicateAcrossBy; columnReplication++) {
                    for (int row = 0; row < startRows; row++) {
                        for (int column = 0; column < startColumns; column++) {
                            // The target cell is the tile offset plus the position inside the
                            // tile. With 2 source rows, the second tile's first row lands at row
                            // 1*2+0 = 2.
                            result[rowReplication * startRows + row][columnReplication * startColumns + column] =
                                startArray[row][column];
                        }
                    }
                }
            }
            
            return result;
        }
    }
    
    /**
     * Joins the cells of each row with TAB and ends every row with LF, including the last, which
     * tabbedValuesToArray then skips on re-reading. Null cells become empty text, and other cells
     * use their string form.
     */
    public static String arrayToTabbedValues(Object[][] values) {
        int capacity = 1;
        if (values.length > 0) {
            capacity = values.length;
            if (values[0].length > 0) {
                capacity *= values[0].length;
            }
        }
        // Reserves about seven characters per cell, based on the first row's width. For example, a
        // 3x4 grid reserves 84, and an empty grid reserves 7.
        StringBuffer stringBuffer = new StringBuffer(capacity * 7);
    
        for (int i = 0; i < values.length; i++) {
            Object[] values_i = values[i];
            for (int j = 0; j < values_i.length; j++) {
                Object value = values_i[j];
                if (value != null) {
                   stringBuffer.append(value);
                }
                
                if (j < (values_i.length - 1)) {
                    stringBuffer.append(SpreadsheetUtils.TAB);
                }
            }
            stringBuffer.append(SpreadsheetUtils.LF);
        }
    
        return stringBuffer.toString();
    }
    
    private static final int LENGTH_OF_ALPHABET = 26;
    
    // Builds spreadsheet-style column labels: A..Z, AA..AZ, BA..
    public static String getExcelSchemeHeaderLabel(int columnIndex) {
        String label = "";
        int whichCharacter;
        char letter;
        
        // Works as base 26 with no zero digit; subtracting 1 after each division makes 26 map to
        // "AA" rather than "BA". Trace for 27: 27 % 26 = 1 gives 'B', then 27 / 26 - 1 = 0; 0
        // gives 'A', then the index becomes -1. The result is "AB". A negative index returns "".
        while (columnIndex >= 0) {
            whichCharacter = columnIndex % LENGTH_OF_ALPHABET;
            letter = (char) whichCharacter;
            letter += 'A';
            label = letter + label;
            columnIndex = (columnIndex / LENGTH_OF_ALPHABET) - 1;
        }
        
        return label;
    }
    
    public static String getPasteDataMenuResource() {
        String resourceKey = "menu.pasteTabular";
        // Windows and Macintosh get the pasteExcel string; every other platform gets pasteTabular.
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            resourceKey = "menu.pasteExcel";
        }
        return SpreadsheetUtils.getResource(resourceKey);
    }
    
    public static String getPasteDataToolTipResource() {
        String resourceKey = "tip.pasteTabular";
        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            resourceKey = "tip.pasteExcel";
        }
        return SpreadsheetUtils.getResource(resourceKey);
    }
    
    /**
     * For a cell inside the selection, tells whether the given side lies on the selection's outer
     * border. Location 1 checks the row above, 2 the column to the left, 3 the row below and 4 the
     * column to the right. That side is a border when the neighbouring row or column is not
     * selected, or when the cell is in row 0 or column 0 for the top and left sides. When
     * isInSpreadsheet is false it returns false at once, and an unknown location is not checked.
     */
    public static boolean selectionEdgeIntAbutsCellEdge(JTable table, int row,
            int column, int location, boolean isInSpreadsheet) {

        boolean result = false;
        
        if (isInSpreadsheet) {
            switch(location) {
                case 1:
                    result = (row == 0 || !table.isRowSelected(row - 1));
                    break;
                case 2:
                    result = (column == 0 || (column != 0 && !table.isColumnSelected(column - 1)));
                    break;
                case 3:
                    result = (!table.isRowSelected(row + 1));
                    break;
                case 4:
                    result = (!table.isColumnSelected(column + 1));
                    break;
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        }
        
        return result;
    }
    
    /**
     * For a cell outside the selection, tells whether the given side touches a selected cell. For
     * location 1 that means the row above is selected and this cell's column is selected. Row 0
     * and column 0 never touch from above or from the left. When isInSpreadsheet is true it
     * returns false without checking location.
     */
    public static boolean selectionEdgeExtAbutsCellEdge(JTable table, int row,
            int column, int location, boolean isInSpreadsheet) {

        boolean result = false;
        
        if (!isInSpreadsheet) {
            switch(location) {
                case 1:
                    result = (row > 0 && table.isColumnSelected(column) && table.isRowSelected(row - 1));
                    break;
                case 2:
                    result = (column > 0 && table.isRowSelected(row) && table.isColumnSelected(column - 1));
                    break;
                case 3:
                    result = (table.isColumnSelected(column) && table.isRowSelected(row + 1));
                    break;
                case 4:
                    result = (table.isRowSelected(row) && table.isColumnSelected(column + 1));
                    break;
                default:
                    throw new IllegalArgumentException("Invalid position argument.");
            }
        }
        
        return result;
    }
    
    /**
     * Any Number goes through the format. Any other type is formatted only when the format is a
     * PolymorphicNumberFormat that reports it supports that type. Otherwise, or when value or
     * format is null, the value is returned as it is, so the result may be a String or the
     * original object.
     */
    public static Object getFormattedObject(Object value, Format format) {
        if (value != null && format != null) {
            if (value instanceof Number) {
                return format.format(value);
            } else if ((format instanceof PolymorphicNumberFormat) && ((PolymorphicNumberFormat)format).isClassSupported(value)) {
                return format.format(value);
            } else {
                return value;
            }
        } else {
            return value;
        }
    }
    
    

    
}
