package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Encapsulation of complex arithmetic.<p>
 *
 * Instances of this class, which are immutable, are created via {@link ComplexScalarFactory}.
 */
public final class ComplexScalarByte extends ComplexScalar {

    /**
     * Create a pure-real (non-complex) signed number from an argument byte.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarByte valueOf(byte r) {
        // Defaults to signed.
        return valueOf(r, true);
    }

    /**
     * Create a pure-real complex quantity.
     *
     * @param r real portion
     * @param isSigned when <code>true</code>, specifies the argument value(s) are to be taken as signed
     * @return newly-created pure-real number
     */
    public static ComplexScalarByte valueOf(byte r, boolean isSigned) {
        // 0 and 1 return shared instances, one per signedness, so isSigned() and equals match what
        // a new instance would give.
        if (r == 0) {
            return (isSigned) ? ZERO_REAL_SIGNED : ZERO_REAL_UNSIGNED;
        } else if (r == 1) {
            return (isSigned) ? ONE_REAL_SIGNED : ONE_REAL_UNSIGNED;
        }

        return new ComplexScalarByte(r, isSigned);
    }

    /**
     * Create a complex signed number from a pair of argument bytes.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created complex signed number
     */
    public static ComplexScalarByte valueOf(byte r, byte i) {
        return valueOf(r, i, true);
    }

    /**
     * Create a complex number from a pair of argument bytes.
     *
     * @param r real portion
     * @param i imaginary portion
     * @param isSigned when <code>true</code>, specifies the argument value(s) are to be taken as signed
     * @return newly-created complex number
     */
    public static ComplexScalarByte valueOf(byte r, byte i, boolean isSigned) {
        // Only (0, 1), (0, 0) and (1, 0) are shared; any other pair, e.g. (0, 5), gets a new
        // instance. The result is always non-real, even when i is 0.
        if (r == 0) {
            if (i == 1) {
                return (isSigned) ? I_COMPLEX_SIGNED : I_COMPLEX_UNSIGNED;
            } else if (i == 0) {
                return (isSigned) ? ZERO_COMPLEX_SIGNED : ZERO_COMPLEX_UNSIGNED;
            }
        } else if (r == 1 && i == 0) {
            return (isSigned) ? ONE_COMPLEX_SIGNED : ONE_COMPLEX_UNSIGNED;
        }

        return new ComplexScalarByte(r, i, isSigned);
    }

    // Offset used to view 8-bit unsigned-interpreted data in its interpreted form.
    private static final int UNSIGNED_BYTE_MAX = 0x100;
    
    /* Real portion */
    private final byte fR;

    /* Imaginary portion */
    private final byte fI;

    // Constants.
    private static final ComplexScalarByte ZERO_REAL_SIGNED =     new ComplexScalarByte((byte)0, true);
    private static final ComplexScalarByte ONE_REAL_SIGNED =      new ComplexScalarByte((byte)1, true);
    private static final ComplexScalarByte ZERO_COMPLEX_SIGNED =  new ComplexScalarByte((byte)0, (byte)0, true);
    private static final ComplexScalarByte ONE_COMPLEX_SIGNED =   new ComplexScalarByte((byte)1, (byte)0, true);
    private static final ComplexScalarByte I_COMPLEX_SIGNED =     new ComplexScalarByte((byte)0, (byte)1, true);
    
    private static final ComplexScalarByte ZERO_REAL_UNSIGNED =   new ComplexScalarByte((byte)0, false);
    private static final ComplexScalarByte ONE_REAL_UNSIGNED =    new ComplexScalarByte((byte)1, false);
    private static final ComplexScalarByte ZERO_COMPLEX_UNSIGNED =new ComplexScalarByte((byte)0, (byte)0, false);
    private static final ComplexScalarByte ONE_COMPLEX_UNSIGNED = new ComplexScalarByte((byte)1, (byte)0, false);
    private static final ComplexScalarByte I_COMPLEX_UNSIGNED =   new ComplexScalarByte((byte)0, (byte)1, false);

    // Real-only number constructor.
    private ComplexScalarByte(final byte r, final boolean isSigned) {
        super(true, isSigned);

        fR = r;
        // A real-only instance reports an imaginary part of 0.
        fI = 0;
    }

    // Real and imaginary number constructor.
    private ComplexScalarByte(final byte r, final byte i, final boolean isSigned) {
        super(false, isSigned);

        fR = r;
        fI = i;
    }

    /**
     * Get the real value in <b>long</b> format.
     *
     * @return the real value as <b>long</b>
     */
    @Override
    public long longValueReal() {
        // Sign-extended whatever isSigned() says, so an unsigned 0xFF reads as -1 here; only
        // format applies the unsigned offset.
        return fR;
    }

    /**
     * Get the imaginary value in <b>long</b> format.
     *
     * @return the imaginary value as <b>long</b>
     */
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

    /*
     * Appends an appropriate String representation of this number to the supplied StringBuffer,
     * accepting argument for position tagging.
     */
    @Override
    public StringBuffer format(final Format f, StringBuffer buffer, final FieldPosition position) {
        final byte r = byteValueReal();
        final byte i = byteValueImaginary();

        final Number R;

        // Unsigned bytes held as negatives are shown in 128..255: -1 + 0x100 = 255, -128 + 0x100 =
        // 128. An Integer holds the result because it no longer fits in a byte.
        if (!isSigned() && r <= -1) {
            R = new Integer(r + UNSIGNED_BYTE_MAX);
        } else {
            R = new Byte(r);
        }

        final Number I;

        // A null imaginary part makes formatRealAndImaginary write the real part alone.
        if (isReal()) {
            I = null;
        } else {
            if (!isSigned() && i <= -1) {
                I = new Integer(i + UNSIGNED_BYTE_MAX);
            } else {
                I = new Byte(i);
            }
        }

        return formatRealAndImaginary(R, I, f, buffer, position);
    }
}
