package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 8-bit integers. The
 * elements may be either real or complex. Real data must be the same size as imaginary
 * data. If this class contains imaginary elements, then {@link #isReal()} returns
 * <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as follows:
 *
 *  <pre>
 *    byte r[][] = { { 1, 2 } , { 3, 4 } };
 *    byte i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayByte realArray = ComplexArrayByte.valueOf( r );
 *    ComplexArrayByte complexArray = ComplexArrayByte.valueOf( r, i );
 *  </pre>
 */
public final class ComplexArrayByte extends ComplexArray {
    /**
     * The caller's array is kept as given, not copied, so later writes to it show in this object.
     */
    private final byte[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final byte[][] fI;

    /**
     * Factory method for creating a new ComplexArrayByte containing byte values
     * in <code>realData</code>. Values are interpreted as signed.
     *
     * @param realData A valid byte array containing real-valued data. Values are
     * interpreted to be signed (+/- values).
     *
     * @return a new <code>ComplexArrayByte</code> instance.
     */
    public static ComplexArrayByte valueOf(final byte[][] realData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayByte containing byte values
     * in <code>realData</code>.
     *
     * @param realData A valid <code>byte[][]</code> array containing real-valued
     * data.
     *
     * @param isSigned A <code>boolean</code> used to interpret the bytes as signed or
     * unsigned values. <code>true</code> indicates signed values ranging from -128
     * to +127.
     *
     * @return new instance.
     */
    public static ComplexArrayByte valueOf(final byte[][] realData,
                                           final boolean isSigned) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayByte(realData, isSigned);
    }

    /**
     * Factory method for creating a new ComplexArrayByte containing two arrays.
     * Data interpreted to be signed.
     *
     * @param realData A valid byte array containing real-valued data. Must not
     * be <code>null</code>.
     * @param imaginaryData A valid byte array containing imaginary-valued data.
     * Must not be <code>null</code>.
     *
     * @return a new <code>ComplexArrayByte</code> instance.
     */
    public static ComplexArrayByte valueOf(final byte[][] realData,
                                           final byte[][] imaginaryData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, imaginaryData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayByte containing two arrays.
     *
     * @param realData A valid byte[][] array containing real-valued data.
     * @param imaginaryData A valid byte[][] array containing imaginary-valued
     * data.
     * @param isSigned A <code>boolean</code> used to interpret the bytes as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from -128 to +127.
     *
     * @return new instance.
     */
    public static ComplexArrayByte valueOf(final byte[][] realData,
                                           final byte[][] imaginaryData,
                                           final boolean isSigned) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The two length arrays are compared element by element, so rows and columns must both
        // agree. For example, a 2x3 real part with a 3x2 imaginary part is rejected.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayByte(realData, imaginaryData, isSigned);
    }

    /**
     * Stores the reference directly, with no copy.
     */
    private ComplexArrayByte(final byte[][] realData, final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = null;
    }

    private ComplexArrayByte(final byte[][] realData, final byte[][] imaginaryData, final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = imaginaryData;
    }

    /**
     * Returns the real-valued byte array backing this ComplexArrayByte. Note
     * that the returned array is not a copy.
     *
     * @return the real <code>byte[n][m]</code> array.
     */
    public byte[][] byteValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary byte array backing this ComplexArrayByte, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>byte[n][m]</code> array.
     */
    public byte[][] byteValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayByte object is real-valued only (no
     * imaginary array.) This ComplexArrayByte object
     * contains both real and imaginary data byte[][] arrays if this method
     * returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayByte contains only
     * real-valued bytes; <code>false</code> if this ComplexArrayBytes also
     * contains imaginary bytes.
     */
    @Override
    public boolean isReal() {
        return fI == null; // true == no imaginary part
    }

    /**
     * Returns the lengths of the first two dimensions of this ComplexArrayByte.
     * The <code>int</code> dimension values can range in value from zero to
     * <code>Integer.MAX_VALUE</code>. If {@link #isEmpty()} returns
     * <code>true</code>, one or both elements of the returned array is zero.
     *
     * @return An array of {@link ComplexArray#getLengths()} containing zero or
     * more valid <code>int</code> values.
     */
    @Override
    public int[] getLengths() {
        // Lengths come from the real part only. The factory check keeps the imaginary part the
        // same size.
        return ArrayUtils.getLengths(fR);
    }

    /**
     * Returns a new ComplexScalarByte object containing the complex
     * representation of the element at <code>[row][col]</code> of this
     * ComplexArrayByte. This method cannot be used on zero-length
     * ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be
     * non-negative and less than <code>getLengths()[0]</code>.
     * @param column The column offset into the ComplexArray dimension value;
     * must be non-negative and less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarByte.
     *
     * @exception IndexOutOfBoundsException if the arguments
     * <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarByte getValueAt(int row, int column) {
        // A new scalar is built on every call, carrying this array's signed flag.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarByte.valueOf(fR[row][column], isSigned());
        } else {
            return ComplexScalarByte.valueOf(fR[row][column], fI[row][column], isSigned());
        }
    }
}
