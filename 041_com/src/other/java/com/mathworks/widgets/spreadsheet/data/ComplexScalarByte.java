/*
 * Holds an immutable 8-bit real or complex value with a signedness flag, always stored as a Java
 * signed byte, and creates instances only through the static valueOf factories. The factories
 * return shared instances for 0, 1 and i and allocate a new object for anything else. The numeric
 * accessors widen the stored signed bits, so an unsigned 255 reads back as -1. Only
 * formatAsIntegral reinterprets negative bits as 128 through 255 before handing Byte or Integer
 * values to FormatUtils.
 */
package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatUtils;

/**
 * ComplexScalarByte is immutable and encapsulates a signed (-128 to 127) or
 * unsigned (0 to 255) integral byte value of real or complex number. Instances
 * are accessible only via static factories.
 *
 */
public final class ComplexScalarByte extends ComplexIntegralScalar {
    
    private final byte fR;
    private final byte fI;


    /**
     * Added to a negative stored byte to recover its unsigned value: -1 + 256 = 255 and -128 + 256
     * = 128.
     */
    private static final int UNSIGNED_BYTE_MAX = 256;


    // flyweight instances
    
    private static final ComplexScalarByte ZERO_REAL_SIGNED = new ComplexScalarByte((byte) 0, true);
    private static final ComplexScalarByte ONE_REAL_SIGNED = new ComplexScalarByte((byte) 1, true);

    /**
     * These complex instances carry isReal false, and equals compares that flag, so valueOf(0) and
     * valueOf(0, 0) are not equal even though both parts match.
     */
    private static final ComplexScalarByte ZERO_COMPLEX_SIGNED = new ComplexScalarByte((byte) 0, (byte) 0, true);
    private static final ComplexScalarByte ONE_COMPLEX_SIGNED = new ComplexScalarByte((byte) 1, (byte) 0, true);
    private static final ComplexScalarByte I_COMPLEX_SIGNED = new ComplexScalarByte((byte) 0, (byte) 1, true);

    private static final ComplexScalarByte ZERO_REAL_UNSIGNED = new ComplexScalarByte((byte) 0, false);
    private static final ComplexScalarByte ONE_REAL_UNSIGNED = new ComplexScalarByte((byte) 1, false);

    private static final ComplexScalarByte ZERO_COMPLEX_UNSIGNED = new ComplexScalarByte((byte) 0, (byte) 0, false);
    private static final ComplexScalarByte ONE_COMPLEX_UNSIGNED = new ComplexScalarByte((byte) 1, (byte) 0, false);
    private static final ComplexScalarByte I_COMPLEX_UNSIGNED = new ComplexScalarByte((byte) 0, (byte) 1, false);


    /**
     * Defaults to signed, so the result reuses the signed shared instances for 0 and 1.
     */
    public static ComplexScalarByte valueOf(final byte x) {
        return valueOf(x, true);
    }


    /**
     * Only 0 and 1 map to shared instances; any other value allocates, so identity comparison is
     * not reliable and equals should be used.
     */
    public static ComplexScalarByte valueOf(final byte x, final boolean isSigned) {
        if (x == 0) {
            return isSigned ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;
        } else if (x == 1) {
            return isSigned ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }
        return new ComplexScalarByte(x, isSigned);
    }


    public static ComplexScalarByte valueOf(final byte x, final byte y) {
        return valueOf(x, y, true);
    }


    /**
     * Shared instances cover 0+0i, 0+1i and 1+0i for each signedness; every other pair, including
     * 1+1i, allocates a new object.
     */
    public static ComplexScalarByte valueOf(final byte x, final byte y, final boolean isSigned) {
        if (x == 0) {
            if (y == 1) {
                return isSigned ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            } else if (y == 0) {
                return isSigned ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }
        }
        if (x == 1 && y == 0) {
            return isSigned ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        }
        return new ComplexScalarByte(x, y, isSigned);
    }


    /**
     * Real-only form: the imaginary part is fixed at zero and isReal is set to true.
     */
    private ComplexScalarByte(final byte x, final boolean isSigned) {
        super(true, isSigned);
        fR = x;
        fI = 0;
    }


    private ComplexScalarByte(final byte x, final byte y, final boolean isSigned) {
        super(false, isSigned);
        fR = x;
        fI = y;
    }


    /**
     * @return The real number part as a numeric long.
     */
    @Override
    public long longValueReal() {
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
     * Unsigned byte values are displayed as 0 through 255.
     */
    @Override
    public String formatAsIntegral() {
        final byte x = byteValueReal();
        final byte y = byteValueImaginary();

        final Number r;
        // Negative stored bits of an unsigned value stand for 128..255, so x = -56 gives 256 - 56
        // = 200, boxed as Integer because 200 does not fit a byte.
        if (!isSigned() && x <= -1) {
            r = Integer.valueOf(UNSIGNED_BYTE_MAX + x);
        }
        else {
            r = Byte.valueOf(x);
        }

        // Real values return here, so the imaginary part is never converted or formatted.
        if (isReal()) {
            return FormatUtils.formatAsIntegral(r);
        }

        final Number i;
        // Same unsigned mapping as the real part, so y = -1 becomes 255.
        if (!isSigned() && y <= -1) {
            i = Integer.valueOf(UNSIGNED_BYTE_MAX + y);
        }
        else {
            i = Byte.valueOf(y);
        }

        return FormatUtils.formatAsIntegral(r, i);
    }    
}
