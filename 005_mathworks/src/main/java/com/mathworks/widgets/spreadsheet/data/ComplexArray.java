package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Provides an abstract complex matrix class that can be mapped to and from any of several
 * primitive multi-dimensional array types. A complex array refers to a matrix whose elements are
 * complex numbers (rather than real numbers). The 'imaginary' matrix may be null, in which case the
 * array is real. Otherwise the real and imaginary matrices are two dimensional arrays of the same size.
 */
public abstract class ComplexArray {

    // A default instance of PolymorphicNumberFormat
    private static final PolymorphicNumberFormat sDefaultFormat = PolymorphicNumberFormat.getDefaultViewingInstance();

    // The flag that denotes if the class of which this array is built of is signed.
    private final boolean fIsSigned;

    /**
     * Format style producing the MATLAB matrix syntax.
     */
    private static final int MATLAB = 0;

    // Constants used to define the format of the string representation of the matrix
    private static final String INITIAL_STRING_MATLAB = "[";
    /**
     * The MATLAB form wraps the matrix in brackets, separates columns with a space and separates
     * rows with a semicolon, as in "[1 2;3 4]".
     */
    private static final String TERMINAL_STRING_MATLAB = "]";
    private static final String COLUMN_DELIMITER_MATLAB = " ";
    private static final String ROW_DELIMITER_MATLAB = ";";

    // Constants used to define the tab and newline delimited spreadsheet format of the matrix
    private static final int SPREADSHEET = 1;
    /**
     * The spreadsheet form adds nothing around the matrix and uses tab and newline, as in
     * "1\t2\n3\t4". There is no trailing newline.
     */
    private static final String INITIAL_STRING_SPREADSHEET = "";
    private static final String TERMINAL_STRING_SPREADSHEET = "";
    private static final String COLUMN_DELIMITER_SPREADSHEET = "\t";
    private static final String ROW_DELIMITER_SPREADSHEET = "\n";

    /**
     * Specified by subclasses to store the 'real' and 'imaginary' elements of the matrix. The constructor has
     * package scope to prohibit subclassing outside this package.
     */
    ComplexArray(final boolean isSigned) {
        // Signedness is fixed at construction, and subclasses pass it on to every element they
        // build.
        fIsSigned = isSigned;
    }

    /**
     * Denotes if the array represents a real matrix or if it has elements with a real and an imaginary component.
     *
     * @return boolean {@code true} if the element is real or {@code false} otherwise.
     */
    public abstract boolean isReal();

    /**
     * Denotes if this is a signed array. {@code true} if the class of which this array consists of is signed and
     * {@code false} if it is not signed.
     *
     * @return boolean {@code true} if the array is signed or {@code false} otherwise.
     */
    public final boolean isSigned() {
        return fIsSigned;
    }

    /**
     * Returns the matrix represented by this object as a <code>String</code>.
     * <p>
     * This method uses the default format and the MATLAB matrix syntax, e.g. {@code [1 2;3 4]}.
     * </p>
     *
     * @return String the structured String representation of the matrix this object represents.
     */
    public String toString() {
        // Uses the shared default viewing format and the MATLAB form.
        return toString(sDefaultFormat);
    }

    /**
     * A convenience method that returns a String with the format of the elements depending only on the specified
     * Format.
     *
     * @return String a String representation of the matrix this object represents, using the specified
     *                <class>Format</class>.
     * @see ComplexArray#toString()
     */
    public String toString(final Format format) {
        // Each call starts a fresh buffer and a FieldPosition for field 0.
        return format(format, new StringBuffer(), new FieldPosition(0)).toString();
    }

    /**
     * The engine's form of this matrix with each element written by the given formatter.
     */
    public String format(final com.mathworks.widgets.spreadsheet.format.ComplexScalarFormatter formatter) {
        final int[] dims = getLengths();
        final StringBuffer sb = new StringBuffer(INITIAL_STRING_MATLAB);
        for (int i = 0; i < dims[0]; i++) {
            for (int j = 0; j < dims[1]; j++) {
                sb.append(formatter.format(getValueAt(i, j)));
                if (j < dims[1] - 1) {
                    sb.append(COLUMN_DELIMITER_MATLAB);
                }
            }
            if (i < dims[0] - 1) {
                sb.append(ROW_DELIMITER_MATLAB);
            }
        }
        return sb.append(TERMINAL_STRING_MATLAB).toString();
    }

    /**
     * Returns an array containing the lengths of the running dimensions of this matrix. Higher dimensions are not
     * yet supported.
     *
     * @return int[] an array containing the lengths of the running dimensions of this matrix. Higher dimensions are not
     *               yet supported.
     */
    public abstract int[] getLengths();

    /**
     * Gets the {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two dimensional
     * array.
     *
     * @param i int row coordinate of the {@code ComplexScalar} element to retrieve.
     * @param j int column coordinate the {@code ComplexScalar} element to retrieve.
     * @return {@code ComplexScalar} the {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of
     *                               this two dimensional array.
     */
    public abstract ComplexScalar getValueAt(int i, int j);

    /**
     * Appends a String representation of this matrix to the given <code>StringBuffer</code>, elements are converted to
     * strings using the given <code>Format</code> object, and the given FieldPosition argument gives information about
     * the structure of the string.
     * <p>
     * This method allows for the formation of a matrix String representation as part of another longer String
     * representation.
     *
     * @param format        the format in which to represent the String.
     * @param stringBuffer  the StringBuffer to which to append the String representation of this matrix.
     * @param fieldPosition a FieldPosition object representing hints about the structure of the String
     * @return StringBuffer the StringBuffer containing the String representation of this matrix.
     */
    public final StringBuffer format(final Format format, final StringBuffer stringBuffer, final FieldPosition fieldPosition) {
        // The public entry point always uses the MATLAB form.
        return format(format, stringBuffer, fieldPosition, MATLAB);
    }
    /**
     * A private method called by the string formatting methods of this class to avoid redundancy.
     * It selects the delimiters of the string representation for the given form.
     *
     * @param format        the format in which to represent the String.
     * @param stringBuffer  the StringBuffer to which to append the String representation of this matrix.
     * @param fieldPosition a FieldPosition object representing hints about the structure of the String
     * @param form          the String form specification
     * @return StringBuffer the StringBuffer containing the String representation of this matrix.
     * @throws IllegalArgumentException   if the int form is not valid
     */
    private final StringBuffer format(final Format format, final StringBuffer stringBuffer, final FieldPosition fieldPosition,
            final int form) {
        // form must be MATLAB (0) or SPREADSHEET (1). Any other value throws
        // IllegalArgumentException.
        switch (form) {
            case MATLAB:
                return format(format, stringBuffer, fieldPosition, INITIAL_STRING_MATLAB, TERMINAL_STRING_MATLAB,
                        ROW_DELIMITER_MATLAB, COLUMN_DELIMITER_MATLAB);
            case SPREADSHEET:
                return format(format, stringBuffer, fieldPosition, INITIAL_STRING_SPREADSHEET, TERMINAL_STRING_SPREADSHEET,
                        ROW_DELIMITER_SPREADSHEET,
                        COLUMN_DELIMITER_SPREADSHEET);
            default:
                throw new IllegalArgumentException("Invalid format style specified.");

        }
    }
    /**
     * Another private method that actually builds the string using the given delimiters.
     *
     * @param format          the format in which to represent the String.
     * @param stringBuffer    the StringBuffer to which to append the String representation of this ComplexArray.
     * @param fieldPosition   a FieldPosition object representing hints about the structure of the String
     * @param initialString   the String that begins the string representation of this string.
     * @param terminalString  the string that terminates the string representation of this string.
     * @param rowDelimiter    the String that indicates a move down one row in the string when formatted.
     * @param columnDelimiter the String that separates the elements of the current row in the string when formatted.
     * @return StringBuffer the StringBuffer containing the String representation of this string.
     */
    private final StringBuffer format(final Format format, final StringBuffer stringBuffer, final FieldPosition fieldPosition,
            final String initialString, final String terminalString, final String rowDelimiter, final String columnDelimiter) {
        // Access the lengths of the dimensions of the ComplexArray and declare the row and column count variables
        final int[] dims = getLengths();
        // getLengths must return at least two entries, with the row count first and the column
        // count second.
        final int rowCount = dims[0];
        final int columnCount = dims[1];
        // Append the initialString
        stringBuffer.append(initialString);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Each element appends itself to the same buffer, using the caller's format and
                // field position.
                getValueAt(i, j).format(format, stringBuffer, fieldPosition);
                // Delimiters go only between elements and between rows, never after the last one.
                // A 1 by 1 array in MATLAB form is just its element in brackets.
                if (j < columnCount - 1) {
                    stringBuffer.append(columnDelimiter);
                }
            }
            if (i < rowCount - 1) {
                stringBuffer.append(rowDelimiter);
            }
        }
        // Append the terminalString
        stringBuffer.append(terminalString);
        // This is the caller's buffer, so the matrix text follows whatever the buffer already
        // held.
        return stringBuffer;
    }
}
