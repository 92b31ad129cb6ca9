package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

/**
 * Thin wrapper over the formatter of a FormatIdentifier, always using '.' as the decimal
 * separator.
 */
@Deprecated
public class PolymorphicNumberFormat {
    private Formatter fFormatter;

    private PolymorphicNumberFormat(FormatIdentifier fi) {
        fFormatter = fi.getFormatter();
    }

    /**
     * Return an {@code PolymorphicNumberFormat} instance for the specified formatter
     * 
     * @param fi {@link FormatIdentifier} for the desired format
     * @return the corresponding {@code PolymorphicNumberFormat}
     */
    public static PolymorphicNumberFormat getInstance(FormatIdentifier fi) {
        // Builds a new formatter on each call; nothing is cached.
        return new PolymorphicNumberFormat(fi);
    }

    /**
     * Returns a string representation of the specified object using this formatter.
     * If the object is not a known type returns result from <code>toString()</code>.
     * 
     * @param obj object to format
     * @return a string representing this object
     */
    public String format(Object obj) {
        // With a formatter from FormatIdentifier, null formats as an empty string.
        return fFormatter.format(obj);
    }
}
