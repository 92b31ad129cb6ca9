/*
 * Combines a complex scalar formatter and a Boolean formatter into one Formatter. Numbers and
 * complex scalars go to the complex formatter, and Booleans go to the Boolean formatter. Complex
 * arrays and Formattable objects get the formatter and format themselves. The generic
 * format(Object) picks a path by runtime type and falls back to toString, so callers can pass any
 * cell value.
 */
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.spreadsheet.data.ComplexArray;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

final class CompositeFormatter implements Formatter {
    private final ComplexScalarFormatter fComplexFormatter;
    private final BooleanFormatter fBooleanFormatter;

    CompositeFormatter(final ComplexScalarFormatter complexFormatter, final BooleanFormatter booleanFormatter) {
        fComplexFormatter = complexFormatter;
        fBooleanFormatter = booleanFormatter;
    }

    /**
     * Create a string representing the scalar using the given format.
     * 
     * @param cs ComplexScalar
     * @return String
     */
    @Override
    public String format(final ComplexScalar cs) {
        return fComplexFormatter.format(cs);
    }

    /**
     * Create a string representing the scalar using the given format.
     * 
     * @param number Number
     * @return String representation of the scalar
     */
    @Override
    public String format(final Number number) {
        return fComplexFormatter.format(number);
    }

    @Override
    public String format(final Boolean bool) {
        return fBooleanFormatter.format(bool);
    }

    @Override
    public String format(final ComplexArray ca) {
        // The array formats itself using the complex formatter, not this composite, so Boolean
        // settings do not reach it.
        return ca.format(fComplexFormatter);
    }

    public String format(Formattable f) {
        // The object receives this whole composite, so it can format its parts as numbers or
        // Booleans.
        return f.format(this);
    }

    /**
     * Each element is formatted as a Boolean through the Boolean formatter. Elements in a row are
     * separated by ", " and rows by "; ". With getLengths giving 2 and 2,
     * {{true,false},{false,true}} in the numeric format yields [1, 0; 0, 1]. A 1-by-1 array gets
     * no brackets, so it yields just 1.
     */
    private String format(boolean[][] value) {
        final int[] lengths = ArrayUtils.getLengths(value);
        final int width = lengths[0];
        final int height = lengths[1];

        final StringBuilder result = new StringBuilder((width > 1) || (height > 1) ? "[" : "");
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                result.append(format(value[i][j]));
                if (j < height - 1) {
                    result.append(", ");
                }
            }
            if (i < width - 1) {
                result.append("; ");
            }
        }
        result.append((width > 1) || (height > 1) ? "]" : "");
        return result.toString();
    }

    @Override
    public Formatter getEditingFormatter() {
        // Both parts switch to their editing variants; for example, short becomes long and the
        // Boolean part returns itself.
        return new CompositeFormatter(fComplexFormatter.getEditingComplexScalarFormatter(), fBooleanFormatter.getEditingBooleanFormatter());
    }
    
    /**
     * Formats an <code>Object</code> into a string representation.
     *
     * @param obj the object to format
     * @return  the formatted string.
     */ 
    @Override
    public String format(Object obj) {
        // A null value yields an empty string, so empty cells show nothing. The order of the type
        // checks decides which overload wins when an object matches more than one type.
        if (obj != null) {
            if (obj instanceof ComplexScalar){
                return format((ComplexScalar)obj);
            } else if (obj instanceof Number) {
                return format((Number)obj);
            } else if (obj instanceof Boolean) {
                return format((Boolean)obj);
            } else if (obj instanceof ComplexArray) {
                return format((ComplexArray)obj);
            } else if (obj instanceof Formattable) {
                return format((Formattable)obj);
            } else if (obj instanceof boolean[][]) { 
                return format((boolean[][])obj);
            } else {
                // For Strings, dates, and anything else unknown we just use <code>toString()</code>.
                return obj.toString();
            }
        } else {
            return "";
        }
    }

    @Override
    public String getName() {
        // The reported name is the complex formatter's name, because the Boolean part has none.
        return fComplexFormatter.getName();
    }
}
