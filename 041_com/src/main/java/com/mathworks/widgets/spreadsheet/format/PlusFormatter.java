/*
 * Reduces a scalar to a one-character sign mark: "+" for positive, "-" for negative, and a single
 * space for zero or NaN. Floating-point values go through the double helper and other values
 * through the long helper, except unsigned integral scalars, which can only show a space or a
 * plus.
 */
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

/**
 * <p>Format class for FormatIdentifier.PLUS.
 */

final class PlusFormatter implements ComplexScalarFormatter {

    private static final String PLUS  = "+";
    private static final String MINUS = "-";
    private static final String ZERO  = " ";

    public String format(final ComplexScalar csd) {
        if (FormatUtils.isFloatingPointType(csd)) {
            return format(csd.doubleValueReal());
        } else {
            if (csd.isSigned()) {
                return format(csd.longValueReal());
            } else {
                // An unsigned value cannot be negative, so only zero versus nonzero matters here.
                return csd.longValueReal() == 0L ? ZERO : PLUS;
            }
        }
    }

    public String format(final Number n) {
        if (FormatUtils.isFloatingPointType(n)) {
            return format(n.doubleValue());
        } else {
            return format(n.longValue());
        }
    }

    public String toString() {
        return "PlusFormatter";
    }

    /**
     * Editing uses the formatter registered for FormatIdentifier.LONG rather than sign marks.
     */
    public final ComplexScalarFormatter getEditingComplexScalarFormatter() {
        return ComplexScalarFormatterFactory.getInstance(FormatIdentifier.LONG);
    }

    private static String format(final double d) {
        if (Double.isNaN(d) || (d == 0.0)) {
            return ZERO;
        }
        return (d > 0.0) ? PLUS : MINUS;
    }

    private static String format(final long l) {
        if (l == 0) {
            return ZERO;
        } else {
            return (l > 0) ? PLUS : MINUS;
        }
    }

    public String getName() {
        return FormatIdentifier.PLUS.getName();
    }
}
