/*
 * Represents a 16-bit integer scalar, real-only or complex, that can be flagged signed or
 * unsigned, and renders it through a supplied Format. Construction goes through valueOf, which
 * reuses cached instances for 0, 1 and i and otherwise allocates. format reads the parts back as
 * shorts and converts unsigned negatives to their unsigned int value. It then delegates the layout
 * of the real and imaginary parts to formatRealAndImaginary.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

public final class ComplexScalarShort extends ComplexScalar {

    private final short fR, fI;

    /**
     * 32767 - (-32768) + 1 = 65536 = 2^16. Plain int arithmetic cannot overflow here. This is an
     * instance field, so each object carries its own copy of the constant.
     */
    private final int UNSIGNED_SHORT_MAX = Short.MAX_VALUE - Short.MIN_VALUE + 1;

    // signed unit-valued instances
    
    private static final ComplexScalarShort ZERO_REAL_SIGNED =
        new ComplexScalarShort((short) 0, true);
    private static final ComplexScalarShort ONE_REAL_SIGNED =
        new ComplexScalarShort((short) 1, true);
    private static final ComplexScalarShort ZERO_COMPLEX_SIGNED =
        new ComplexScalarShort((short) 0, (short) 0, true);
    private static final ComplexScalarShort ONE_COMPLEX_SIGNED =
        new ComplexScalarShort((short) 1, (short) 0, true);
    private static final ComplexScalarShort I_COMPLEX_SIGNED =
        new ComplexScalarShort((short) 0, (short) 1, true);

    // unsigned unit-valued instances    
    
    private static final ComplexScalarShort ZERO_REAL_UNSIGNED =
        new ComplexScalarShort((short) 0, false);
    private static final ComplexScalarShort ONE_REAL_UNSIGNED =
        new ComplexScalarShort((short) 1, false);
    private static final ComplexScalarShort ZERO_COMPLEX_UNSIGNED =
        new ComplexScalarShort((short) 0, (short) 0, false);
    private static final ComplexScalarShort ONE_COMPLEX_UNSIGNED =
        new ComplexScalarShort((short) 1, (short) 0, false);
    private static final ComplexScalarShort I_COMPLEX_UNSIGNED =
        new ComplexScalarShort((short) 0, (short) 1, false);

    public static ComplexScalarShort valueOf(short real) {
        return valueOf(real, true);
    }

    /**
     * The one-argument form defaults to signed. A short literal such as 0 is compared after
     * widening, so (short) 0 hits the zero cache.
     */
    public static ComplexScalarShort valueOf(short real, boolean isSigned) {
        if (real == 0) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;            
        }
        else if (real == 1) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        else {
            return new ComplexScalarShort(real, isSigned);
        }
    }
    
    public static ComplexScalarShort valueOf(short real, short imag) {
        return valueOf(real, imag, true);
    }

    /**
     * Cached results cover 0+0i, 1+0i and 0+1i per signedness. Everything else, including 0+2i or
     * 1+1i, gets a new complex instance.
     */
    public static ComplexScalarShort valueOf(short real, short imag, boolean isSigned) {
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
        return new ComplexScalarShort(real, imag, isSigned);
    }

    private ComplexScalarShort(short real, boolean isSigned) {
        super(true, isSigned);
        fR = real;
        fI = 0;
    }

    private ComplexScalarShort(short real, short imag, boolean isSigned) {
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
        short rval = shortValueReal();
        short ival = shortValueImaginary();
        Number r, i;
        // Signed or non-negative values stay a Short. An unsigned negative becomes an Integer; for
        // example, stored -2 gives 65536 + (-2) = 65534.
        if(isSigned() || rval > -1)
            r = new Short(rval);
        else
            r = new Integer(UNSIGNED_SHORT_MAX + rval);
        // The imaginary part is null for a real-only scalar.
        if (isReal()) {
            i = null;
        }
        else {
		    if (isSigned() || ival > -1)
				i = new Short(ival);
		    else
    		    i = new Integer(UNSIGNED_SHORT_MAX + ival);
        }

        return formatRealAndImaginary(r, i, format, sBuf, fPos);
    }

}
