/*
 * Holds a 16-bit integer scalar, real or complex, with a flag saying whether its bits are signed.
 * The valueOf factories return shared cached objects for 0, 1 and i and create new objects
 * otherwise. formatAsIntegral turns negative stored bits of an unsigned value back into their
 * unsigned value before formatting.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatUtils;

public final class ComplexScalarShort extends ComplexIntegralScalar {
    private final short fR;
    private final short fI;

    /**
     * 2^16 = 65536, the amount added to reinterpret a negative short as unsigned.
     */
    private static final int UNSIGNED_SHORT_MAX = (int)Math.pow(2, Short.SIZE);

    private static final ComplexScalarShort ZERO_REAL_SIGNED = new ComplexScalarShort((short) 0, true);
    private static final ComplexScalarShort ONE_REAL_SIGNED = new ComplexScalarShort((short) 1, true);
    private static final ComplexScalarShort ZERO_COMPLEX_SIGNED = new ComplexScalarShort((short) 0, (short) 0, true);
    private static final ComplexScalarShort ONE_COMPLEX_SIGNED = new ComplexScalarShort((short) 1, (short) 0, true);
    private static final ComplexScalarShort I_COMPLEX_SIGNED = new ComplexScalarShort((short) 0, (short) 1, true);

    private static final ComplexScalarShort ZERO_REAL_UNSIGNED = new ComplexScalarShort((short) 0, false);
    private static final ComplexScalarShort ONE_REAL_UNSIGNED = new ComplexScalarShort((short) 1, false);
    private static final ComplexScalarShort ZERO_COMPLEX_UNSIGNED = new ComplexScalarShort((short) 0, (short) 0, false);
    private static final ComplexScalarShort ONE_COMPLEX_UNSIGNED = new ComplexScalarShort((short) 1, (short) 0, false);
    private static final ComplexScalarShort I_COMPLEX_UNSIGNED = new ComplexScalarShort((short) 0, (short) 1, false);

    public static ComplexScalarShort valueOf(short r) {
        return valueOf(r, true);
    }

    public static ComplexScalarShort valueOf(short r, boolean signed) {
        // Real-only factory: a cached 0 or 1 is picked by value and signedness, and the cached
        // object is real.
        if (r == 0) {
            return signed ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;
        } else if (r == 1) {
            return signed ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        } else {
            return new ComplexScalarShort(r, signed);
        }
    }

    public static ComplexScalarShort valueOf(short r, short i) {
        return valueOf(r, i, true);
    }

    public static ComplexScalarShort valueOf(short r, short i, boolean signed) {
        // Only 0+1i, 0+0i and 1+0i are cached. These cached objects are complex, unlike the
        // real-only ones above, even when the imaginary part is zero.
        if (r == 0) {
            if (i == 1) {
                return signed ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            } else if (i == 0) {
                return signed ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }
        }
        if (r == 1 && i == 0) {
            return signed ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        } else {
            return new ComplexScalarShort(r, i, signed);
        }
    }

    private ComplexScalarShort(short r, boolean signed) {
        // The one-argument constructor marks the scalar real, and the two-argument constructor
        // marks it complex.
        super(true, signed);
        fR = r;
        fI = 0;
    }

    private ComplexScalarShort(short r, short i, boolean signed) {
        super(false, signed);
        fR = r;
        fI = i;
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
        return fR;
    }
    
    @Override
    public double doubleValueImaginary() {
        return fI;
    }

    @Override
    public String formatAsIntegral() {
        short shortVal = shortValueReal();
        Number obj;
        // For unsigned data the short holds raw bits. Stored -1 becomes -1 + 65536 = 65535, and
        // -32768 becomes 32768. The sum is an int, while other values stay boxed as Short.
        if (!isSigned() && shortVal <= -1) {
            obj = shortVal + UNSIGNED_SHORT_MAX;
        } else {
            obj = shortVal;
        }
        if (isReal()) {
            return FormatUtils.formatAsIntegral(obj);
        } else {
            // The imaginary part gets the same unsigned correction before the pair is formatted.
            shortVal = shortValueImaginary();
            Number imag;
            if (!isSigned() && shortVal <= -1) {
                imag = shortVal + UNSIGNED_SHORT_MAX;
            } else {
                imag = shortVal;
            }
            return FormatUtils.formatAsIntegral(obj, imag);
        }
    }
}
