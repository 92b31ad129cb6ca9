package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A class which uses a continued fraction approximation to format a number
 * in rational format.
 */
public final class RationalFormat extends NumberFormat
{
    // Default tolerance
    private static final double sDefaultTolerance = 1.0E-6;

    private NumberFormat fFormat;
    private double fTolerance;

    /**
     * Returns an instance of this class using a rational format and default
     * tolerance.
     *
     * @param format a numeric format compatible with the rational format.
     */
    public static final RationalFormat getInstance(NumberFormat format)
    {
        // The default tolerance is 1e-6 of the value's magnitude.
        return new RationalFormat(format, sDefaultTolerance);
    }

    private RationalFormat(NumberFormat parsingFormat, double newTolerance)
    {
        fFormat = parsingFormat;
        fTolerance = newTolerance;
    }

    /**
     * Parses the given text using the underlying number format.
     *
     * @return the parsed number.
     */
    @Override
    public Number parse(String text, ParsePosition position)
    {
        return fFormat.parse(text, position);
    }
    
    private StringBuffer appendToBuffer(StringBuffer toBuffer, long num, long denom)
    {
        // A denominator of 1 is written as the bare numerator.
        return (denom == 1)
            ? toBuffer.append(num)
            : toBuffer.append(num + "/" + denom);
    }
    
    /**
     * Returns the {@code value} as rational text, given the tolerance
     * established in the constructor. The value need not be finite or a
     * whole number.
     *
     * @return rational text, as specified by the format and depending upon
     *         object's tolerance.
     */
    @Override
    public StringBuffer format(double value, StringBuffer toBuffer, FieldPosition pos)
    {
        // Handle special cases to use expected rational format
        if (Double.isInfinite(value))
            return appendToBuffer(toBuffer, (value > 0) ? 1 : -1, 0);
        // NaN prints as "0/0". Infinities print as "1/0" or "-1/0".
        if (Double.isNaN(value))
            return appendToBuffer(toBuffer, 0, 0);
        if (value == 0)
            return appendToBuffer(toBuffer, 0, 1);
        // Whole numbers go to the wrapped format, so they never print with "/1".
        if (Math.floor(value) == value) {
            return fFormat.format(value, toBuffer, pos);
        }
        // Place to store evaluated terms of continued fraction
        long [] a = new long[24];
        
        // Original value, used to check the approximation
        final double target = value;
        // Numerator (x[1]) and denominator (y) of the current convergent
        long x[] = { 0, 0};
        long y = 1;
        // At most 24 terms are taken. If the tolerance is still not met, the last convergent is
        // printed.
        for (int i = 0; i < a.length; i++) {
            // Require fraction to be correct to within a tolerance
            double fraction = (double) x[1] / y - target;
            // The tolerance is relative to the target. The first pass compares 0/1 with a nonzero
            // target, so it never exits here.
            if (Math.abs(fraction) <= fTolerance * Math.abs(target)) {
                break;
            }
            a[i] = Math.round(value);
            fraction = value - a[i];
            
            // Evaluate numerator and denominator of the fraction
            x[1] = a[i]; // Incoming numerator
            y = 1; // First denominator
            // This rebuilds the convergent from the stored terms, innermost first. For 0.5: a =
            // {1, -2}, giving numerator -1 and denominator -2.
            for (int j = i; j != 0; j--) {
                long temp = x[1]; // Use to swap
                x[1] = x[1] * a[j - 1] + y; // Calculate new numerator
                y = temp;
            }
            // Exit if calculation has terminated
            if (fraction == 0.0) {
                break;
            }
            value = 1 / fraction;
        }
        // Ensure that negative numbers have negative numerator only
        if (y < 0)
            x[1] = -x[1];
        return appendToBuffer(toBuffer, x[1], Math.abs(y));
    }

    @Override
    public StringBuffer format(long value, StringBuffer toBuffer, FieldPosition pos)
    {
        // Long values are whole, so they always use the wrapped format.
        return fFormat.format(value, toBuffer, pos);
    }
}
