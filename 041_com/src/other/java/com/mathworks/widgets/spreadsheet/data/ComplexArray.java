package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;
import com.mathworks.widgets.spreadsheet.format.ComplexScalarFormatter;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

/**
 * Rectangular arrays containing zero or more elements of complex numbers. The elements may be
 * either real or complex, but not both real and complex. Real data must be the same size as
 * imaginary data. e.g., ComplexArrayByte with byte real data and byte imaginary data may be
 * represented. ComplexArrayInteger which contains int real data must also contain int imaginary
 * data.
 * <p>
 * Arrays are represented with at most two dimensions. This class is abstract and cannot be subclassed directly.
 * Implementation classes must be defined for each numeric type.
 */
public abstract class ComplexArray {
    /**
     * Set once at construction. Every element of the array shares the same signed interpretation.
     */
    private final boolean fIsSigned;

    /**
     * Used by subclasses to initialize this immutable object.
     *
     * @param isSigned Indicates whether the data is signed or not. Note that individual
     * elements will only be interpreted as signed if being formatted for display.
     */
    ComplexArray(final boolean isSigned) {
        fIsSigned = isSigned;
    }

    /**
     * Returns whether this object contains real-only elements, or contains real and
     * imaginary elements. Contains real and imaginary if <code>false</code>.
     *
     * @return <code>false</code> is this instance contains elements with real and imaginary
     * elements; <code>true</code> otherwise.
     */
    public abstract boolean isReal();

    /**
     * Returns whether or not the data is signed. Note that this property is only used to
     * indicate how the integer data will be represented when formatted and does not
     * affect the underlying representation of the data. e.g. (byte)0xFF will be represented as
     * either 255 (unsigned) or -1 (signed).
     *
     * @return <code>true</code> if the array's elements are to be treated as signed;
     *         <code>false</code> if the array's elements are to be treated as
     *         unsigned.
     */
    public final boolean isSigned() {
        return fIsSigned;
    }

    /**
     * Format this <code>ComplexArray</code> using the current default
     * <code>FormatIdentifier</code>.
     *
     * @return A formatted <code>String</code>&nbsp; version of this
     *         <code>ComplexArray</code>.
     */
    @Override
    public String toString() {
        // The default identifier is looked up on each call, so the text follows whichever default
        // is current.
        return FormatIdentifier.getDefaultInstance().getFormatter().format(this);
    }

    /**
     * Returns the sizes of the dimensions of this <code>ComplexArray</code>. The length of
     * the array defines the number of dimensions described by this
     * <code>ComplexArray</code>. The contents of the array define the length of each
     * dimension. If a dimension's length is
     * equal to zero, then this <code>ComplexArray</code> contains no elements.
     *
     * <p>
     * The number of elements described by this
     * <code>ComplexArray</code> is found by computing the product of all dimension lengths.
     *
     * @return The lengths of the <code>ComplexArray</code>'s rectangular dimensions. The
     *         length of this array equals the number of dimensions the array contains. Each element
     *         in the returned array contains a value that equals the length of a corresponding
     *         dimension.
     */
    public abstract int[] getLengths();

    /**
     * Determines whether this<code>ComplexArray</code> object is a zero-length array or
     * contains one or more elements with zero length.
     *
     * @return Returns <code>true</code> if this <code>ComplexArray</code> is an empty, zero
     *         element array.
     */
    public boolean isEmpty() {
        final int[] lengths = getLengths();
        // getLengths() returns the row count followed by the column count.
        return lengths[1] == 0 || lengths[0] == 0;
    }

    /**
     * Returns the complex scalar value of an element at a specified position in the
     * ComplexArray. Indexing for rows and columns are zero-based. This method cannot be used on zero-element
     * arrays.
     *
     * @param row The zero-based row location to return value.
     * @param column The zero-based column location to return value.
     * @return contains the complex scalar value located at <code>index</code>
     *
     * @throws IndexOutOfBoundsException if <code>row</code> is out of bounds.
     * @throws IndexOutOfBoundsException if <code>column</code> is out of bounds.
     */
    public abstract ComplexScalar getValueAt(int row, int column);

    /**
     * Format this <code>ComplexArray</code> using the specified
     * <code>ComplexScalar</code> formatter.
     *
     * @param cat A non-null <code>ComplexScalarFormatter</code> to use.
     *
     * @return A formatted <code>String</code> of this <code>ComplexArray</code>.
     */
    public final String format(final ComplexScalarFormatter cat) {
        // The public entry always uses the bracketed MATLAB style.
        return format(cat, MATLAB);
    }

    private static final String INITIAL_STRING_MATLAB = "[";
    private static final String TERMINAL_STRING_MATLAB = "]";
    private static final String COLUMN_DELIMITER_MATLAB = ",";
    /**
     * With a comma decimal separator, "1,5" would read as two elements, so columns are separated
     * by a space instead.
     */
    private static String getMatlabColumnDelimiter() {
        if (",".equals(String.valueOf(SpreadsheetPrefs.getDecimalSeparator()))) {
            return SPACE_DELIMITER;
        } else {
            return COLUMN_DELIMITER_MATLAB;
        }
    }
    private static final String ROW_DELIMITER_MATLAB = ";";
    private static final String SPACE_DELIMITER = " ";
    private static final String INITIAL_STRING_SPREADSHEET = "";
    private static final String TERMINAL_STRING_SPREADSHEET = "";
    private static final String COLUMN_DELIMITER_SPREADSHEET = "\t";
    private static final String ROW_DELIMITER_SPREADSHEET = "\n";

    private static final int MATLAB = 0;
    private static final int SPREADSHEET = 1;

    private String format(final ComplexScalarFormatter cat,
                          final int formatStyle) {
        // Any style other than MATLAB or SPREADSHEET throws IllegalArgumentException.
        switch (formatStyle) {
            case MATLAB:
                return format(cat, INITIAL_STRING_MATLAB, TERMINAL_STRING_MATLAB,
                              ROW_DELIMITER_MATLAB, getMatlabColumnDelimiter());
            case SPREADSHEET:
                return format(cat, INITIAL_STRING_SPREADSHEET, TERMINAL_STRING_SPREADSHEET,
                              ROW_DELIMITER_SPREADSHEET, COLUMN_DELIMITER_SPREADSHEET);
            default:
                throw new IllegalArgumentException("Invalid format style specified.");
        }

    }

    private String format(final ComplexScalarFormatter cat,
                          final String headerString,
                          final String trailerString,
                          final String rowDelimiter,
                          final String columnDelimiter) {

        // dims[0] is read as rows and dims[1] as columns, so getLengths must return at least two
        // entries.
        final int[] dims = getLengths();
        final int nRows = dims[0];
        final int nCols = dims[1];
        final StringBuilder outStr = new StringBuilder(headerString); // starts with the header, e.g. left bracket
        // With zero rows the loops add nothing and the result is just header plus trailer, e.g.
        // "[]". A 2x0 array still gets one row delimiter: "[;]".
        for (int iRow = 0; iRow < nRows; ++iRow) {
            for (int iCol = 0; iCol < nCols; ++iCol) {
                outStr.append(cat.format( getValueAt(iRow, iCol) ));
                // Delimiters go only between neighbours, never after the last column or row. For a
                // 2x2 array whose elements format as 1, 2, 3, 4, a point decimal separator gives
                // "[1,2;3,4]" and a comma separator gives "[1 2;3 4]".
                if (iCol < nCols - 1) {
                    outStr.append(columnDelimiter);
                }
            }
            if (iRow < nRows - 1) {
                outStr.append(rowDelimiter);
            }
        }
        outStr.append(trailerString); // ends with the trailer, e.g. right bracket

        return outStr.toString();
    }
}
