/*
 * Holds an immutable 32-bit real or complex value with a signedness flag, always stored as a Java
 * signed int, and creates instances only through the static valueOf factories. The factories
 * return shared instances for 0, 1 and i and allocate a new object for anything else. The long and
 * double accessors sign-extend the stored bits. Only formatAsIntegral turns negative bits of an
 * unsigned value into 2^31 through 2^32 - 1 and passes the result to FormatUtils as an Integer or
 * a Long.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatUtils;

/**
 * ComplexScalarInteger is immutable and encapsulates a signed (-2^31 to 2^31-1) or
 * unsigned (0 to 2^32 - 1) integral value of real or complex number. Instances are
 * accessible only via static factories.
 *
 */
public final class ComplexScalarInteger extends ComplexIntegralScalar {
    
    private final int fR;
    private final int fI;

    /**
     * 2^32 = 4294967296 is exact as a double, so the long cast loses nothing; adding a negative
     * stored int to it yields the unsigned value.
     */
    private static final long UNSIGNED_INTEGER_MAX = (long) Math.pow(2, 32);

    
    // flyweight instances
    
    private static final ComplexScalarInteger ZERO_REAL_SIGNED = new ComplexScalarInteger(0, true);
    private static final ComplexScalarInteger ONE_REAL_SIGNED = new ComplexScalarInteger(1, true);

    private static final ComplexScalarInteger ZERO_COMPLEX_SIGNED = new ComplexScalarInteger(0, 0, true);
    private static final ComplexScalarInteger ONE_COMPLEX_SIGNED = new ComplexScalarInteger(1, 0, true);
    private static final ComplexScalarInteger I_COMPLEX_SIGNED = new ComplexScalarInteger(0, 1, true);

    /**
     * Unsigned shared instances differ from the signed ones only by the flag, which equals
     * compares, so the two sets are never equal to each other.
     */
    private static final ComplexScalarInteger ZERO_REAL_UNSIGNED = new ComplexScalarInteger(0, false);
    private static final ComplexScalarInteger ONE_REAL_UNSIGNED = new ComplexScalarInteger(1, false);

    private static final ComplexScalarInteger ZERO_COMPLEX_UNSIGNED = new ComplexScalarInteger(0, 0, false);
    private static final ComplexScalarInteger ONE_COMPLEX_UNSIGNED = new ComplexScalarInteger(1, 0, false);
    private static final ComplexScalarInteger I_COMPLEX_UNSIGNED = new ComplexScalarInteger(0, 1, false);


    public static ComplexScalarInteger valueOf(final int x) {
        return valueOf(x, true);
    }


    /**
     * Only 0 and 1 are shared; other values allocate, so callers must compare with equals rather
     * than ==.
     */
    public static ComplexScalarInteger valueOf(final int x, final boolean isSigned) {
        if (x == 0) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;
        }
        if (x == 1) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        return new ComplexScalarInteger(x, isSigned);
    }


    public static ComplexScalarInteger valueOf(final int x, final int y) {
        return valueOf(x, y, true);
    }


    /**
     * Shared instances cover 0+0i, 0+1i and 1+0i for each signedness; any other pair gets a new
     * object with isReal false, even when y is 0.
     */
    public static ComplexScalarInteger valueOf(final int x, final int y, final boolean isSigned) {
        if (x == 0) {
            if (y == 1) {
                return isSigned ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            }
            if (y == 0) {
                return isSigned ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }            
        }
        if (x == 1 && y == 0) {
            return isSigned ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        }
        return new ComplexScalarInteger(x, y, isSigned);
    }


    /**
     * Real-only form: the imaginary part is fixed at zero and isReal is set to true.
     */
    private ComplexScalarInteger(final int x, final boolean isSigned) {
        super(true, isSigned);
        fR = x;
        fI = 0;
    }


    private ComplexScalarInteger(final int x, final int y, final boolean isSigned) {
        super(false, isSigned);
        fR = x;
        fI = y;
    }


    /**
     * @return The real number part as a numeric long.
     */
    @Override
    public long longValueReal() {
        // Sign-extends the stored int, so an unsigned 4294967295 stored as -1 reads back as -1
        // here and in the double views.
        return fR;
    }


    /**
     * @return The imaginary number part as a numeric long.
     */
    @Override
    public long longValueImaginary() {
        return fI;
    }


    /**
     * @return The real number part as double-precise numerical data type.
     */
    @Override
    public double doubleValueReal() {
        return fR;
    }


    /**
     * @return The imaginary number part as double-precise numerical data type.
     */
    @Override
    public double doubleValueImaginary() {
        return fI;
    }


    /**
     * Unsigned integer values are displayed as 0 through 2^32 - 1.
     */
    @Override
    public String formatAsIntegral() {
        final int x = intValueReal();
        final int y = intValueImaginary();

        final Number r;
        // For unsigned x = -1 the result is 4294967296 - 1 = 4294967295, boxed as Long because it
        // exceeds the int range.
        if (!isSigned() && x <= -1) {
            r = Long.valueOf(UNSIGNED_INTEGER_MAX + x);
        }
        else {
            r = Integer.valueOf(x);
        }

        // Real values return here before the imaginary part is read.
        if (isReal()) {
            return FormatUtils.formatAsIntegral(r);
        }

        final Number i;
        // Same unsigned mapping as the real part, so y = -2 becomes 4294967294.
        if (!isSigned() && y <= -1) {
            i = Long.valueOf(UNSIGNED_INTEGER_MAX + y);
        }
        else {
            i = Integer.valueOf(y);
        }

        return FormatUtils.formatAsIntegral(r, i);
    }    
}
