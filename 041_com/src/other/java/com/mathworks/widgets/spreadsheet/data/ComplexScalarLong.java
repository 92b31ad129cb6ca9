/*
 * Holds an immutable 64-bit real or complex value with a signedness flag, always stored as a Java
 * signed long, and creates instances only through the static valueOf factories. The factories
 * return shared instances for 0, 1 and i and allocate a new object for anything else. The
 * accessors return the stored bits directly or widened to double. Only formatAsIntegral maps
 * negative bits of an unsigned value into 2^63 through 2^64 - 1, using BigInteger because those
 * values exceed the long range.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatUtils;

import java.math.BigInteger;

/**
 * ComplexScalarLong is immutable and encapsulates a signed (-2^63 to 2^63-1) or
 * unsigned (0 to 2^64 - 1) integral value of real or complex number. Instances are
 * accessible only via static factories.
 *
 */
public final class ComplexScalarLong extends ComplexIntegralScalar {
    
    private final long fR;
    private final long fI;

    /**
     * Long.MIN_VALUE is -2^63, so multiplying by -2 gives 2^64 = 18446744073709551616, which only
     * a BigInteger can hold.
     */
    private static final BigInteger UNSIGNED_LONG_MAX = BigInteger.valueOf(
            Long.MIN_VALUE).multiply(BigInteger.valueOf(-2));

    // flyweight instances
    
    private static final ComplexScalarLong ZERO_REAL_SIGNED = new ComplexScalarLong(0L, true);
    private static final ComplexScalarLong ONE_REAL_SIGNED = new ComplexScalarLong(1L, true);

    private static final ComplexScalarLong ZERO_COMPLEX_SIGNED = new ComplexScalarLong(0L, 0L, true);
    private static final ComplexScalarLong ONE_COMPLEX_SIGNED = new ComplexScalarLong(1L, 0L, true);
    private static final ComplexScalarLong I_COMPLEX_SIGNED = new ComplexScalarLong(0L, 1L, true);

    private static final ComplexScalarLong ZERO_REAL_UNSIGNED = new ComplexScalarLong(0L, false);
    private static final ComplexScalarLong ONE_REAL_UNSIGNED = new ComplexScalarLong(1L, false);

    private static final ComplexScalarLong ZERO_COMPLEX_UNSIGNED = new ComplexScalarLong(0L, 0L, false);
    private static final ComplexScalarLong ONE_COMPLEX_UNSIGNED = new ComplexScalarLong(1L, 0L, false);
    private static final ComplexScalarLong I_COMPLEX_UNSIGNED = new ComplexScalarLong(0L, 1L, false);


    public static ComplexScalarLong valueOf(final long x) {
        return valueOf(x, true);
    }


    /**
     * Only 0 and 1 are shared; any other value allocates a new instance.
     */
    public static ComplexScalarLong valueOf(final long x, final boolean isSigned) {
        if (x == 0L) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;
        }
        if (x == 1L) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        return new ComplexScalarLong(x, isSigned);
    }


    public static ComplexScalarLong valueOf(final long x, final long y) {
        return valueOf(x, y, true);
    }


    /**
     * Shared instances cover 0+0i, 0+1i and 1+0i for each signedness; every other pair allocates a
     * new instance with isReal false.
     */
    public static ComplexScalarLong valueOf(final long x, final long y, final boolean isSigned) {
        if (x == 0L) {
            if (y == 1L) {
                return isSigned ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            }
            if (y == 0L) {
                return isSigned ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }            
        }
        if (x == 1L && y == 0L) {
            return isSigned ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        }
        return new ComplexScalarLong(x, y, isSigned);
    }


    private ComplexScalarLong(final long x, final boolean isSigned) {
        super(true, isSigned);
        fR = x;
        fI = 0;
    }


    private ComplexScalarLong(final long x, final long y, final boolean isSigned) {
        super(false, isSigned);
        fR = x;
        fI = y;
    }


    @Override
    public long longValueReal() {
        return fR;
    }


    @Override
    public long longValueImaginary() {
        return fI;
    }


    @Override
    public double doubleValueReal() {
        // Widening long to double rounds once the magnitude exceeds 2^53, so 2^53 + 1 reads back
        // as 2^53, and equals, which compares these double views, treats such values as the same.
        return fR;
    }


    @Override
    public double doubleValueImaginary() {
        return fI;
    }


    /**
     * Unsigned long values are displayed as 0 through 2^64 - 1.
     */
    @Override
    public String formatAsIntegral() {
        final long x = longValueReal();

        final Number r;
        // For unsigned x = -1 the sum is 2^64 - 1 = 18446744073709551615 as a BigInteger;
        // non-negative values stay boxed as Long.
        if (!isSigned() && x <= -1L) {
            r = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(x));
        }
        else {
            r = Long.valueOf(x);
        }
        
        // Real values return before longValueImaginary is read.
        if (isReal()) {
            return FormatUtils.formatAsIntegral(r);
        }
        
        final long y = longValueImaginary();

        final Number i;
        // Same unsigned mapping as the real part, so y = Long.MIN_VALUE becomes 2^63.
        if (!isSigned() && y <= -1L) {
            i = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(y));
        }
        else {
            i = Long.valueOf(y);
        }
        
        return FormatUtils.formatAsIntegral(r, i);
    }    
}
