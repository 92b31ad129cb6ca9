package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 32-bit IEEE 754
 * binary floating-point values. The elements may be either real or complex.
 * Real data must be the same size as imaginary data. If this class contains
 * imaginary elements, then {@link #isReal()} returns <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as
 * follows:
 *
 *  <pre>
 *    float r[][] = { { 1, 2 } , { 3, 4 } };
 *    float i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayFloat realArray = ComplexArrayFloat.valueOf( r );
 *    ComplexArrayFloat complexArray = ComplexArrayFloat.valueOf( r, i );
 *  </pre>
 */
public final class ComplexArrayFloat extends ComplexArray {
    /**
     * Kept as passed, not copied, so later writes by the caller show in this object.
     */
    private final float[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final float[][] fI;

    /**
     * Factory method for creating a new ComplexArrayFloat containing float
     * values in <code>realData</code>.
     *
     * @param realData A valid float[][] array containing real-valued data.
     * Array cannot be <code>null</code>.
     *
     * @return a new <code>ComplexArrayFloat</code> instance.
     */
    public static ComplexArrayFloat valueOf(final float[][] realData) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayFloat(realData);
    }

    /**
     * Factory method for creating a new ComplexArrayFloat containing float
     * values in <code>realData</code> and imaginary values in
     * <code>imaginaryData</code>.
     *
     * @param realData A valid float[][] array containing real-valued data.
     * @param imaginaryData A valid float[][] array containing imaginary-valued
     * data.
     *
     * @return a new <code>ComplexArrayFloat</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayFloat valueOf(final float[][] realData,
                                            final float[][] imaginaryData) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The two length arrays must match exactly. For example, 3x1 real with 1x3 imaginary
        // throws.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayFloat(realData, imaginaryData);
    }

    private ComplexArrayFloat(final float[][] realData) {
        // Always reported as signed; no float factory takes an isSigned flag.
        super(true);
        fR = realData;
        fI = null;
    }

    private ComplexArrayFloat(final float[][] realData,
                              final float[][] imaginaryData) {
        super(true);
        fR = realData;
        fI = imaginaryData;
    }

    /**
     * Returns the real-valued float array backing this ComplexArrayFloat.
     * Note that the returned array is not a copy.
     *
     * @return the real <code>float[n][m]</code> array.
     */
    public float[][] floatValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary float array backing this ComplexArrayFloat, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>float[n][m]</code> array.
     */
    public float[][] floatValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayFloat object is real-valued only (no
     * imaginary array.) This ComplexArrayFloat object
     * contains <strong>both</strong> real and imaginary float[][] arrays if
     * this method returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayFloat contains only
     * real-valued floats; <code>false</code> if this ComplexArrayFloats also
     * contains imaginary floats.
     */
    @Override
    public boolean isReal() {
        return fI == null; // true == no imaginary part
    }

    /**
     * Returns the lengths of the first two dimensions of this ComplexArrayFloat.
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
     * Returns a new ComplexScalarFloat object containing the complex
     * representation of the element at <code>[row][col]</code> of this
     * ComplexArrayFloat. This method cannot be used on zero-length
     * ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be
     * non-negative and less than <code>getLengths()[0]</code>.
     *
     * @param column The column offset into the ComplexArray dimension value;
     * must be non-negative and less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarFloat.
     *
     * @exception IndexOutOfBoundsException if the arguments
     * <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarFloat getValueAt(int row, int column) {
        // A new scalar is built on every call. No signed flag is passed for floating-point values.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarFloat.valueOf(fR[row][column]);
        } else {
            return ComplexScalarFloat.valueOf(fR[row][column], fI[row][column]);
        }
    }
}
