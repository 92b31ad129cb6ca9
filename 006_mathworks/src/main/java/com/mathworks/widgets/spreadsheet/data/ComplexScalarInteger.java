/*
 * Wraps a 32-bit integer value, either real-only or complex and marked signed or unsigned, so the
 * spreadsheet data layer can format it. Callers use the valueOf factories, which return shared
 * instances for 0, 1 and i and build new ones for every other value. The private constructors pass
 * the real-only flag and the signedness up to ComplexScalar. format turns each stored int into a
 * Number, reading unsigned negatives as their unsigned value, and hands both parts to the
 * inherited formatRealAndImaginary.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

public final class ComplexScalarInteger extends ComplexScalar {

    private final int fR, fI;

    /**
     * Equals 2^32 (4294967296). The cast to long on the first operand keeps the sum from wrapping
     * in int arithmetic. Adding it to a negative stored int gives the unsigned reading of the same
     * bits.
     */
    private static final long UNSIGNED_INTEGER_MAX =
        (long) Integer.MAX_VALUE - Integer.MIN_VALUE + 1L;
    
    // signed unit-valued instances
    
    private static final ComplexScalarInteger ZERO_REAL_SIGNED =
        new ComplexScalarInteger(0, true);
    private static final ComplexScalarInteger ONE_REAL_SIGNED =
        new ComplexScalarInteger(1, true);
    private static final ComplexScalarInteger ZERO_COMPLEX_SIGNED =
        new ComplexScalarInteger(0, 0, true);
    private static final ComplexScalarInteger ONE_COMPLEX_SIGNED =
        new ComplexScalarInteger(1, 0, true);
    private static final ComplexScalarInteger I_COMPLEX_SIGNED =
        new ComplexScalarInteger(0, 1, true);
    
    // unsigned unit-valued instances
    
    private static final ComplexScalarInteger ZERO_REAL_UNSIGNED =
        new ComplexScalarInteger(0, false);
    private static final ComplexScalarInteger ONE_REAL_UNSIGNED =
        new ComplexScalarInteger(1, false);
    private static final ComplexScalarInteger ZERO_COMPLEX_UNSIGNED =
        new ComplexScalarInteger(0, 0, false);
    private static final ComplexScalarInteger ONE_COMPLEX_UNSIGNED =
        new ComplexScalarInteger(1, 0, false);
    private static final ComplexScalarInteger I_COMPLEX_UNSIGNED =
        new ComplexScalarInteger(0, 1, false);

    public static ComplexScalarInteger valueOf(int real) {
        return valueOf(real, true);
    }

    /**
     * Only 0 and 1 are cached. Any other value allocates a new real-only instance. These cached
     * reals are separate objects from the complex instances that have a zero imaginary part.
     */
    public static ComplexScalarInteger valueOf(int real, boolean isSigned) {
        if (real == 0) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;            
        }
        else if (real == 1) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        else {
            return new ComplexScalarInteger(real, isSigned);
        }
    }
    
    public static ComplexScalarInteger valueOf(int real, int imag) {
        return valueOf(real, imag, true);
    }

    /**
     * The cached cases are 0+0i, 1+0i and 0+1i for each signedness. A zero real with any other
     * imaginary part fails the second test and is built fresh. A zero imaginary part still yields
     * a complex instance, not a real-only one.
     */
    public static ComplexScalarInteger valueOf(int real, int imag, boolean isSigned) {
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
        return new ComplexScalarInteger(real, imag, isSigned);
    }
    
    private ComplexScalarInteger(int real, boolean isSigned) {
        super(true, isSigned);
        fR = real;
        fI = 0;
    }
 
    private ComplexScalarInteger(int real, int imag, boolean isSigned) {
        super(false, isSigned);
        fR = real;
        fI = imag;
    }

    public long longValueReal() {
        return (long) fR;
    }

    public long longValueImaginary() {
        return (long) fI;
    }

    public double doubleValueReal() {
        return (double) fR;
    }

    public double doubleValueImaginary() {
        return (double) fI;
    }

    public StringBuffer format(Format format, StringBuffer sBuf, FieldPosition fPos) {
        int rval = intValueReal();
        int ival = intValueImaginary();
        Number r, i;
        // Signed values and non-negative unsigned values stay as an Integer. An unsigned negative
        // is lifted into a Long; for example, stored -1 becomes 4294967296 - 1 = 4294967295.
        if(isSigned() || rval > -1)
            r = new Integer(rval);
        else
            r = new Long(UNSIGNED_INTEGER_MAX + (long) rval);
        // A real-only scalar passes null as its imaginary part.
        if (isReal()) {
            i = null;
        }
        else {
		    if (isSigned() || ival > -1)
				i = new Integer(ival);
		    else
    		    i = new Long(UNSIGNED_INTEGER_MAX + (long) ival);
        }

        return formatRealAndImaginary(r, i, format, sBuf, fPos);
    }

}
