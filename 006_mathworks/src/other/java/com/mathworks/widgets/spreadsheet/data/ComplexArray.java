/*
 * Abstract base for two-dimensional real or complex numeric matrices; subclasses supply the
 * dimensions, the cell access and the real-only test. It keeps a signedness flag set once at
 * construction. It renders the matrix as text by asking each cell's ComplexScalar to append itself
 * to a shared StringBuffer, in MATLAB bracket syntax such as "[1 2;3 4]". toString() uses a shared
 * default viewing format.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

public abstract class ComplexArray  {
    
    private final static PolymorphicNumberFormat sDefaultFormat = PolymorphicNumberFormat.getDefaultViewingInstance();
    private final boolean fIsSigned;
    
    ComplexArray(boolean isSigned) {
        fIsSigned = isSigned;
    }
    
    public abstract boolean isReal();
    
    public final boolean isSigned() {
        return fIsSigned;
    }
    
    @Override
    public String toString() {
        return toString(sDefaultFormat);
    }
    
    public String toString(Format format) {
        return (format(format, new StringBuffer(), new FieldPosition(0)).toString());
    }
    
    
    public abstract int[] getLengths();
    
    /**
     * True when either dimension is zero, so 0x3 and 3x0 both count as empty. It reads index 1, so
     * getLengths must report at least two entries.
     */
    public boolean isEmpty(){
        int[] lengths = getLengths();
        return (lengths[1] == 0) || (lengths[0] == 0);
    }
    
    
    public abstract ComplexScalar getValueAt(int row, int column);
    
    public final StringBuffer format(Format format, StringBuffer buffer, FieldPosition field) {
        return format(format, buffer, field, ComplexArray.MATLAB);
    }
    
    private static final int MATLAB = 0;
    private static final int SPREADSHEET = 1;
    
    /**
     * The style selects the opening and closing strings and the two delimiters; any style other
     * than the two constants throws.
     */
    private StringBuffer format(Format format, StringBuffer buffer, FieldPosition field, int style) {
        switch(style) {
            case(MATLAB):
                return (format(format, buffer, field, ComplexArray.INITIAL_STRING_MATLAB, ComplexArray.TERMINAL_STRING_MATLAB, 
                    ComplexArray.ROW_DELIMITER_MATLAB, ComplexArray.COLUMN_DELIMITER_MATLAB));
            case(SPREADSHEET):
                return (format(format, buffer, field, ComplexArray.INITIAL_STRING_SPREADSHEET, ComplexArray.TERMINAL_STRING_SPREADSHEET, 
                    ComplexArray.ROW_DELIMITER_SPREADSHEET, ComplexArray.COLUMN_DELIMITER_SPREADSHEET));
            default:
                throw new IllegalArgumentException("Invalid format style specified.");
        }
    }

    /**
     * Walks the cells row by row, putting delimiters only between cells and rows, never after the
     * last one. A 2x2 matrix gives "[1 2;3 4]", and a matrix with no rows gives "[]".
     */
    private StringBuffer format(Format format, StringBuffer buffer, FieldPosition field, String initialString, String terminalString,
        String rowDelimiter, String columnDelimiter) {
        int[] lengths = getLengths();
        int rows = lengths[0];
        int columns = lengths[1];
        
        buffer.append(initialString);
        
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Every cell appends into the same buffer with the same FieldPosition, so the text
                // builds up in order without any joining afterwards.
                getValueAt(i, j).format(format, buffer, field);
                if (j < (columns - 1)) {
                    buffer.append(columnDelimiter);
                }
            }
            if (i < (rows - 1)) {
                buffer.append(rowDelimiter);
            }
        }
        
        buffer.append(terminalString);
        
        return buffer;
    }
    private static final String INITIAL_STRING_MATLAB = "[";
    private static final String TERMINAL_STRING_MATLAB = "]";
    private static final String COLUMN_DELIMITER_MATLAB = " ";
    private static final String ROW_DELIMITER_MATLAB = ";";
    
    private static final String INITIAL_STRING_SPREADSHEET = "";
    private static final String TERMINAL_STRING_SPREADSHEET = "";
    private static final String COLUMN_DELIMITER_SPREADSHEET = "\t";
    private static final String ROW_DELIMITER_SPREADSHEET = "\n";
    
    
}
