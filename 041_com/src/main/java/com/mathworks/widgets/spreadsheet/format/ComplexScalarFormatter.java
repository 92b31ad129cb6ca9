package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

/**
 * This interface specifies how to format a <code>ComplexScalar</code> as a string.
 */
public interface ComplexScalarFormatter {
    /**
     * Create a string representing the scalar using the given format.
     * 
     * @param cs ComplexScalar
     * @return String
     */
    public String format(ComplexScalar cs);

    /**
     * Create a string representing the scalar using the given format.
     * 
     * @param number scalar to be fomatted
     * @return String representation of the scalar
     */
    public String format(Number number);

    /**
     * Return a formatter appropriate for use in editing a complex scalar.
     */
    public ComplexScalarFormatter getEditingComplexScalarFormatter();

    /**
     * Returns the user-visible name of the format this formatter applies, such as "short g" for
     * the SHORT_G identifier.
     */
    public String getName();
}
