package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 32-bit
 * integers. The elements may be either real or complex. Real data must be the
 * same size as imaginary data. If this class contains imaginary elements, then
 * {@link #isReal()} returns <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as
 * follows:
 *
 *  <pre>
 *    int r[][] = { { 1, 2 } , { 3, 4 } };
 *    int i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayInteger realArray = ComplexArrayInteger.valueOf( r );
 *    ComplexArrayInteger complexArray = ComplexArrayInteger.valueOf( r, i );
 *  </pre>
 */
public final class ComplexArrayInteger extends ComplexArray {
    /**
     * The caller's array is kept as given, not copied, so later writes to it show in this object.
     */
    private final int[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final int[][] fI;

    /**
     * Factory method for creating a new ComplexArrayInteger containing integer
     * values in <code>realData</code>. Values are interpreted as signed.
     *
     * @param realData A valid int[][] array containing real-valued data. Array
     * cannot be <code>null</code>.
     *
     * @return a new <code>ComplexArrayInteger</code> instance.
     */
    public static ComplexArrayInteger valueOf(final int[][] realData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayInteger containing integer values in
     * <code>realData</code>.
     *
     * @param realData A valid int[][] array containing real-valued data. Array
     * cannot be <code>null</code>.
     * @param isSigned A <code>boolean</code> used to interpret the integers as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Integer.MIN_VALUE to +Integer.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayInteger</code> instance.
     */
    public static ComplexArrayInteger valueOf(final int[][] realData,
                                              final boolean isSigned) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayInteger(realData, isSigned);
    }

    /**
     * Factory method for creating a new ComplexArrayInteger containing integers in
     * <code>realData</code> and integers in <code>imaginaryData</code>.
     * Data interpreted to be signed.
     *
     * @param realData A valid <code>int[][]</code> array containing real-valued
     * data.
     * @param imaginaryData A valid <code>int[][]</code> array containing
     * imaginary-valued data.
     * @return a new <code>ComplexArrayInteger</code> instance that includes
     * real and imaginary values.
     */
    public static ComplexArrayInteger valueOf(final int[][] realData,
                                              final int[][] imaginaryData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, imaginaryData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayInteger containing integers in
     * <code>realData</code> and integers in <code>imaginaryData</code>.
     *
     * @param realData A valid <code>int[][]</code> array containing real-valued
     * data.
     * @param imaginaryData A valid <code>int[][]</code> array containing
     * imaginary-valued data.
     * @param isSigned A <code>boolean</code> used to interpret the integers as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Integer.MIN_VALUE to +Integer.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayInteger</code> instance that includes
     * real and imaginary values.
     */
    public static ComplexArrayInteger valueOf(final int[][] realData,
                                              final int[][] imaginaryData,
                                              final boolean isSigned) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The two length arrays must match in both rows and columns. For example, a 2x3 real part
        // with a 3x2 imaginary part throws.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayInteger(realData, imaginaryData, isSigned);
    }

    /**
     * Stores the reference directly. The isSigned flag changes nothing in the stored ints: -1
     * stays -1, and read as unsigned its bit pattern is 4294967295 (2^32 - 1).
     */
    private ComplexArrayInteger(final int[][] realData, final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = null;
    }

    private ComplexArrayInteger(final int[][] realData,
                                final int[][] imaginaryData,
                                final boolean isSigned) {
        super(isSigned);
        fR = realData;
        fI = imaginaryData;
    }

    /**
     * Returns the real-valued int array backing this ComplexArrayInteger.
     * Note that the returned array is not a copy.
     *
     * @return the real <code>int[n][m]</code> array.
     */
    public int[][] intValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary int array backing this ComplexArrayInteger, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>int[n][m]</code> array.
     */
    public int[][] intValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayInteger object is real-valued only
     * (no imaginary array.) This ComplexArrayInteger
     * object contains <strong>both</strong> real and imaginary int[][]
     * arrays if this method returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayInteger contains only real-valued ints;
     * <code>false</code> if this ComplexArrayIntegers also contains imaginary ints.
     */
    @Override
    public boolean isReal() {
        return fI == null; // true == no imaginary part
    }

    /**
     * Returns the lengths of the first two dimensions of this
     * ComplexArrayInteger. The <code>int</code> dimension values can range in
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
     * Returns a new ComplexScalarInteger object containing the complex representation of
     * the element at <code>[row][col]</code> of this ComplexArrayInteger. This method
     * cannot be used on zero-length ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be non-negative and less than
     * <code>getLengths()[0]</code>.
     *
     * @param column The column offset into the ComplexArray dimension value; must be non-negative and
     * less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarInteger.
     *
     * @exception IndexOutOfBoundsException if the arguments <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarInteger getValueAt(int row, int column) {
        // A new scalar is built on every call, carrying this array's signed flag so the formatter
        // can choose the interpretation.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarInteger.valueOf(fR[row][column], isSigned());
        } else {
            return ComplexScalarInteger.valueOf(fR[row][column], fI[row][column], isSigned());
        }
    }
}
