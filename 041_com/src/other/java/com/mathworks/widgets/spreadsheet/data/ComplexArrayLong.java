package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 64-bit
 * long integers. The elements may be either real or complex. Real data must be
 * the same size as imaginary data. If this class contains imaginary elements,
 * then {@link #isReal()} returns <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as
 * follows:
 *
 *  <pre>
 *    long rl[][] = { { 1, 2 } , { 3, 4 } };
 *    long i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayLong realArray = ComplexArrayLong.valueOf( rl );
 *    ComplexArrayLong complexArray = ComplexArrayLong.valueOf( rl, i );
 *  </pre>
 */
public final class ComplexArrayLong extends ComplexArray {
    /**
     * The caller's array is kept as given, not copied, so later writes to it show in this object.
     */
    private final long[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final long[][] fI;

    /**
     * Factory method for creating a new ComplexArrayLong containing long
     * values in <code>realData</code>. Values are interpreted as signed.
     *
     * @param realData A valid long[][] array containing real-valued data. Array
     * cannot be <code>null</code>.
     *
     * @return a new <code>ComplexArrayLong</code> instance.
     */
    public static ComplexArrayLong valueOf(final long[][] realData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayLong containing long values in
     * <code>realData</code>.
     *
     * @param realData A valid long[][] array containing real-valued data. Array
     * cannot be <code>null</code>.
     * @param isSigned A <code>boolean</code> used to interpret the longs as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Long.MIN_VALUE to +Long.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayLong</code> instance.
     */
    public static ComplexArrayLong valueOf(final long[][] realData,
                                           final boolean isSigned) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayLong(realData, isSigned);
    }

    /**
     * Factory method for creating a new ComplexArrayLong containing longs in
     * <code>realData</code> and longs in <code>imaginaryData</code>.
     * Data interpreted to be signed.
     *
     * @param realData A valid <code>long[][]</code> array containing real-valued
     * data.
     * @param imaginaryData A valid <code>long[][]</code> array containing
     * imaginary-valued data.
     * @return a new <code>ComplexArrayLong</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayLong valueOf(final long[][] realData,
                                           final long[][] imaginaryData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, imaginaryData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayLong containing longs in
     * <code>realData</code> and longs in <code>imaginaryData</code>.
     *
     * @param realData A valid <code>long[][]</code> array containing real-valued
     * data.
     * @param imaginaryData A valid <code>long[][]</code> array containing
     * imaginary-valued data.
     * @param isSigned A <code>boolean</code> used to interpret the longs as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Long.MIN_VALUE to +Long.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayLong</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayLong valueOf(final long[][] realData,
                                           final long[][] imaginaryData,
                                           final boolean isSigned) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        if (!ArrayUtils.isRectangular(realData) || !ArrayUtils.isRectangular(imaginaryData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        // The two length arrays must match in both rows and columns. For example, a 1x4 real part
        // with a 4x1 imaginary part throws.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayLong(realData, imaginaryData, isSigned);
    }

    /**
     * Stores the reference directly. The isSigned flag changes nothing in the stored longs: -1
     * stays -1, and read as unsigned its bit pattern is 18446744073709551615 (2^64 - 1).
     */
    private ComplexArrayLong(final long[][] realData, final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = null;
    }

    private ComplexArrayLong(final long[][] realData,
                             final long[][] imaginaryData,
                             final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = imaginaryData;
    }

    /**
     * Returns the real-valued long array backing this ComplexArrayLong.
     * Note that the returned array is not a copy.
     *
     * @return the real <code>long[n][m]</code> array.
     */
    public long[][] longValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary long array backing this ComplexArrayLong, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>long[n][m]</code> array.
     */
    public long[][] longValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayLong object is real-valued only (no
     * imaginary array.) This ComplexArrayLong object
     * contains <strong>both</strong> real and imaginary long[][]
     * arrays if this method returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayLong contains only real-valued longs;
     * <code>false</code> if this ComplexArrayLongs also contains imaginary longs.
     */
    @Override
    public boolean isReal() {
        return fI == null; // true == no imaginary part
    }

    /**
     * Returns the lengths of the first two dimensions of this
     * ComplexArrayLong. The <code>int</code> dimension values can range in
     * value from zero to <code>Integer.MAX_VALUE</code>.
     * If {@link #isEmpty()} returns <code>true</code>,
     * one or both elements of the returned array is zero.
     *
     * @return An array of {@link ComplexArray#getLengths()} containing zero or more valid <code>int</code> values.
     */
    @Override
    public int[] getLengths() {
        // Lengths come from the real part only. The factory check keeps the imaginary part the
        // same size.
        return ArrayUtils.getLengths(fR);
    }


    /**
     * Returns a new ComplexScalarLong object containing the complex representation of
     * the element at <code>[row][col]</code> of this ComplexArrayLong. This method
     * cannot be used on zero-length ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be non-negative and less than
     * <code>getLengths()[0]</code>.
     *
     * @param column The column offset into the ComplexArray dimension value; must be non-negative and
     * less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarLong.
     *
     * @exception IndexOutOfBoundsException if the arguments <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarLong getValueAt(int row, int column) {
        // A new scalar is built on every call, carrying this array's signed flag so the formatter
        // can choose the interpretation.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarLong.valueOf(fR[row][column], isSigned());
        } else {
            return ComplexScalarLong.valueOf(fR[row][column], fI[row][column], isSigned());
        }
    }
}
