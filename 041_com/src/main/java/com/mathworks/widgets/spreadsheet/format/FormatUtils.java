package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexFloatingPointScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.util.Locale;

/**
 * <p>This class contains some helper methods used by numeric formatters.
 */
public final class FormatUtils {

    private static final String PLUS  = " + ";
    private static final String MINUS = " - ";
    private static final String IMAGINARY = "i";

    private FormatUtils() { }

    /**
     * Given a Number returns a string representation of the Number without a decimal seperator.
     * @param value A Number of type Byte, Short, Integer, or Long.
     * @return A string representation of value, without a decimal separator.
     */
    public static String formatAsIntegral(final Number value) {
        if (isFloatingPointType(value)) {
            throw new IllegalArgumentException("formatAsIntegral() must take an integral Number (Byte, Short, Integer, or Long).");
        }
        return String.format(Locale.US, "%d", value);
    }

    public static boolean isFloatingPointType(final Number n) {
        return (n instanceof Double) || (n instanceof Float);
    }

    public static boolean isFloatingPointType(final ComplexScalar csd) {
        return csd instanceof ComplexFloatingPointScalar;
    }

    public static String formatAsIntegral(final Number real, final Number imag) {

        final String realString;
        final String imagString;
        final boolean negativeImaginary;

        if (real instanceof java.math.BigInteger) {
            realString = real.toString();
        } else {
            realString = formatAsIntegral(real);
        }
        if (imag instanceof java.math.BigInteger) {
            final java.math.BigInteger b = (java.math.BigInteger) imag;
            negativeImaginary = (b.signum() == -1);
            imagString = negativeImaginary ? formatAsIntegral(b.negate()) : formatAsIntegral(imag);
        } else {
            final long longImag = imag.longValue();
            negativeImaginary = (longImag < 0);
            imagString = negativeImaginary ? formatAsIntegral(java.math.BigInteger.valueOf(longImag).negate()) : formatAsIntegral(imag);
        }
        return combineRealAndImagStrings(realString, imagString, negativeImaginary);
    }

    /**
     * <P>Given value (which is a Float or a Double), return a String which formats
     * value according to using the formatString received as an argument.
     * <p>If the value is a Float or a Double and formatString contains the 'd'
     * identifier, this method handles number formats by casting the numeric value to a
     * long value representing the integer part of the double or float.
     * <p>The returned String is trimmed.
     * @param numeric The value to format.
     * @param formatString A String specifying the format to apply to the value.
     * @return A string representation of the formatted value.
     */
    public static String format(final Number numeric, final String formatString) {
        final boolean fp = isFloatingPointType(numeric);
        final boolean intfmt = (formatString.indexOf('d') != -1);
        if (fp && intfmt) {
            return format(numeric.longValue(), formatString);
        }
        return String.format(Locale.US, formatString, numeric).replaceAll("Infinity", "Inf").trim();
    }

    public static String format(final Number real, final String realFormatString, final Number imag, final String imagFormatString) {
        String realString = format(real, realFormatString);
        final double d = imag.doubleValue();
        return combineRealAndImagStrings(realString, d < 0 ? format(-d, imagFormatString) : format(imag, imagFormatString), d < 0);
    }

    public static String combineRealAndImagStrings(final String real, final String imag, final boolean negative) {
        return real + (negative ? MINUS : PLUS) + imag + IMAGINARY;
    }
}
