package com.mathworks.widgets.spreadsheet.format;

/**
 * <p>This interface defines the entry point for objects to format themselves for
 * inclusion in a spreadsheet page. The format() method of a Formattable class
 * should return a String that represents the object.
 */
public interface Formattable {

    /**
     * This method should be used to return a formatted representation
     * of the object being formatted.
     * @param formatter The Formatter to use when formatting
     * @return A string representation of the object.
     */
    public String format(final Formatter formatter);
}
