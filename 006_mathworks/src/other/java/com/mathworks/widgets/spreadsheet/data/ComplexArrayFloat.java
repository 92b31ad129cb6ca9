package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Complex, multi-dimensional array of float-precision floating point numbers.
 */
public final class ComplexArrayFloat extends ComplexArray {

    /**
     * Create complex array with a real portion only.
     *
     * @param r real-value elements of array
     * @return complex array composed of argument array
     */
    public static ComplexArrayFloat valueOf(float[][] r) {
        // Null is rejected here so that getLengths and getValueAt can index fR without further
        // checks.
        if (r == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }

        // Every row must have the same length, because getLengths and getValueAt treat the data as
        // a grid.
        if (!ArrayUtils.isRectangular(r)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayFloat(r);
    }

    /**
     * Create complex array with both real and imaginary portions.
     *
     * @param r real-value elements of array
     * @param i imaginary-value elements of array
     * @return complex array composed of argument arrays
     */
    public static ComplexArrayFloat valueOf(float[][] r, float[][] i) {
        if (r == null || i == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }

        // The imaginary part must have the real part's lengths exactly, since getLengths reports
        // only fR and getValueAt reads both arrays at the same index.
        if (!Arrays.equals(ArrayUtils.getLengths(r), ArrayUtils.getLengths(i))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }

        return new ComplexArrayFloat(r, i);
    }

    private final float[][] fR;
    private final float[][] fI;

    // Real-only array constructor, no imaginary portion.
    private ComplexArrayFloat(float[][] r) {
        // Float data has no unsigned form, so instances are always signed.
        super(true /* isSigned */);

        fR = r;
        fI = null;
    }

    // Real and imaginary array constructor.
    private ComplexArrayFloat(float[][] r, float[][] i) {
        super(true /* isSigned */);

        fR = r;
        fI = i;
    }

    /**
     * Get the real value of this array as is.
     *
     * @return the value as real-value float[]
     */
    public float[][] floatValueReal() {
        // The stored array itself is returned, so writes by the caller show through this instance.
        return fR;
    }

    /**
     * Get the imaginary value of this array as is.
     *
     * @return the value as imaginary-value float[]
     */
    public float[][] floatValueImaginary() {
        return fI;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReal() {
        // A null imaginary array is what marks this array as real-only.
        return (fI == null);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getLengths() {
        return ArrayUtils.getLengths(fR);
    }

    /**
     * {@inheritDoc}
     */
    public ComplexScalar getValueAt(final int x, final int y) {
        // x selects the row and y the column; an index out of range throws
        // ArrayIndexOutOfBoundsException.
        if (isReal()) {
            return ComplexScalarFloat.valueOf(fR[x][y]);
        } else {
            return ComplexScalarFloat.valueOf(fR[x][y], fI[x][y]);
        }
    }
}
