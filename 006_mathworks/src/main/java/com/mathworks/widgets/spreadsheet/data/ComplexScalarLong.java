/*
 * Holds a 64-bit integer scalar, real-only or complex, with a signed or unsigned flag, and formats
 * it for display. The valueOf overloads return shared instances for 0, 1 and i in each signedness
 * and allocate new ones for other values. The one-argument forms default to signed. When
 * formatting, values that do not fit an unsigned reading of a long are promoted to BigInteger
 * before formatRealAndImaginary lays out the parts.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.math.BigInteger;
import java.text.FieldPosition;
import java.text.Format;

public final class ComplexScalarLong extends ComplexScalar {

    private final long fR, fI;

    /**
     * Holds 2^64 (18446744073709551616), computed as Long.MIN_VALUE times -2. A BigInteger is
     * needed because the value exceeds the long range.
     */
    private static final BigInteger UNSIGNED_LONG_MAX =
        BigInteger.valueOf(Long.MIN_VALUE).multiply(BigInteger.valueOf(-2));

    // signed unit-valued instances
    
    private static final ComplexScalarLong ZERO_REAL_SIGNED =
        new ComplexScalarLong(0, true);
    private static final ComplexScalarLong ONE_REAL_SIGNED =
        new ComplexScalarLong(1, true);
    private static final ComplexScalarLong ZERO_COMPLEX_SIGNED =
        new ComplexScalarLong(0, 0, true);
    private static final ComplexScalarLong ONE_COMPLEX_SIGNED =
        new ComplexScalarLong(1, 0, true);
    private static final ComplexScalarLong I_COMPLEX_SIGNED =
        new ComplexScalarLong(0, 1, true);

    // unsigned unit-valued instances    
    
    private static final ComplexScalarLong ZERO_REAL_UNSIGNED =
        new ComplexScalarLong(0, false);
    private static final ComplexScalarLong ONE_REAL_UNSIGNED =
        new ComplexScalarLong(1, false);
    private static final ComplexScalarLong ZERO_COMPLEX_UNSIGNED =
        new ComplexScalarLong(0, 0, false);
    private static final ComplexScalarLong ONE_COMPLEX_UNSIGNED =
        new ComplexScalarLong(1, 0, false);
    private static final ComplexScalarLong I_COMPLEX_UNSIGNED =
        new ComplexScalarLong(0, 1, false);
    
    public static ComplexScalarLong valueOf(long real) {
        return valueOf(real, true);
    }

    /**
     * 0 and 1 come from the cache, and any other value creates a new instance. Callers should
     * compare these objects with equals-style logic, not with ==, except for the cached values.
     */
    public static ComplexScalarLong valueOf(long real, boolean isSigned) {
        if (real == 0) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;            
        }
        else if (real == 1) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        else {
            return new ComplexScalarLong(real, isSigned);
        }
    }
    
    public static ComplexScalarLong valueOf(long real, long imag) {
        return valueOf(real, imag, true);
    }

    /**
     * A zero real part reuses a cached instance only when the imaginary part is 0 or 1. 1+0i is
     * the other cached case. Even with a zero imaginary part the result is complex, not real-only.
     */
    public static ComplexScalarLong valueOf(long real, long imag, boolean isSigned) {
        if (real == 0) {
            if (imag == 1) {
                return isSigned ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            }
            else if (imag == 0) {
                return isSigned ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }
        }
        if (real == 1 && imag == 0) {
            return isSigned ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        }
        return new ComplexScalarLong(real, imag, isSigned);
    }
    
    private ComplexScalarLong(long real, boolean isSigned) {
        super(true, isSigned);
        fR = real;
        fI = 0;
    }
    
    private ComplexScalarLong(long real, long imag, boolean isSigned) {
        super(false, isSigned);
        fR = real;
        fI = imag;
    }

    public long longValueReal() {
        return fR;
    }

    public long longValueImaginary() {
        return fI;
    }

    public double doubleValueReal() {
        return (double) fR;
    }

    public double doubleValueImaginary() {
        return (double) fI;
    }

    public StringBuffer format(Format format, StringBuffer sBuf, FieldPosition fPos) {
        long rval = longValueReal();
        long ival = longValueImaginary();
        Number r, i;
        // A negative stored long on an unsigned scalar becomes 2^64 plus the stored value as a
        // BigInteger; for example, -1 becomes 18446744073709551615. Every other case stays a Long.
        if(isSigned() || rval > -1)
            r = new Long(rval);
        else
            r = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(rval));
        // The imaginary Number is null for real-only scalars, so formatRealAndImaginary receives
        // only the real part.
        if (isReal()) {
            i = null;
        }
        else {
		    if (isSigned() || ival > -1)
				i = new Long(ival);
		    else
    		    i = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(ival));
        }
        
        return formatRealAndImaginary(r, i, format, sBuf, fPos);
    }

}
