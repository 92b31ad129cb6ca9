package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

/**
 * <p>This interface defines the base Formatter. Each formatting type must
 * implement this interface.
 */
public interface Formatter {

    public Formatter getEditingFormatter();
    public String format(final Object value);
    public String format(final ComplexArray number);
    public String format(final ComplexScalar number);
    public String format(final Number number);
    public String format(final Boolean bool);
    public String getName();
}
