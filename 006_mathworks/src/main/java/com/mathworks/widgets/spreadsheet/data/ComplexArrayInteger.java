package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Complex, multi-dimensional array of <b>int</b> values.
 */
public final class ComplexArrayInteger extends ComplexArray {

    /**
     * Create complex array presumed signed as absent an argument.
     * @param r real-value elements of array
     * @return (signed) complex array composed of argument array
     */
    public static ComplexArrayInteger valueOf(int[][] r) {
        // Defaults to signed; pass false to have every element read as unsigned.
        return valueOf(r, true);
    }

    /**
     * Create real-only complex array with the given signed/unsigned modifier.
     * @param r real-value elements of array
     * @param isSigned if <code>true</code>, the values are taken as signed
     * @return complex array composed of argument array
     */
    public static ComplexArrayInteger valueOf(int[][] r, boolean isSigned) {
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

        return new ComplexArrayInteger(r, isSigned);
    }

    /**
     * Create complex array with both real and imaginary portions assumed to
     * be signed if absent a <b>boolean</b> argument.
     * @param r real-value elements of array
     * @param i imaginary-value elements of array
     * @return (signed) complex array composed of argument arrays
     */
    public static ComplexArrayInteger valueOf(int[][] r, int[][] i) {
        return valueOf(r, i, true);
    }

    /**
     * Create complex array with both real and imaginary portions.
     * @param r real-value elements of array
     * @param i imaginary-value elements of array
     * @param isSigned if <code>true</code>, the values are taken as signed
     * @return complex array composed of argument arrays
     */
    public static ComplexArrayInteger valueOf(int[][] r, int[][] i, boolean isSigned) {
        if (r == null || i == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }

        // The imaginary part must match the real part's lengths exactly, since getLengths reports
        // only fR and getValueAt reads both at the same index.
        if (!Arrays.equals(ArrayUtils.getLengths(r), ArrayUtils.getLengths(i))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }

        return new ComplexArrayInteger(r, i, isSigned);
    }

    private final int[][] fR;
    private final int[][] fI;

    // Real-only array constructor, no imaginary portion.
    private ComplexArrayInteger(int[][] r, boolean isSigned) {
        // ComplexArray keeps the flag, and getValueAt hands it on to every element.
        super(isSigned);

        fR = r;
        fI = null;
    }

    // Real and imaginary array constructor.
    private ComplexArrayInteger(int[][] r, int[][] i, boolean isSigned) {
        super(isSigned);

        fR = r;
        fI = i;
    }

    /**
     * Get the real value of this array as is.
     * @return the value as real-value int[]
     */
    public int[][] intValueReal() {
        // The stored array itself is returned, so writes by the caller show through this instance.
        return fR;
    }

    /**
     * Get the imaginary value of this array as is.
     * @return the value as imaginary-value int[]
     */
    public int[][] intValueImaginary() {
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
        if (isReal()) {
            // Each element takes this array's signedness, so an unsigned array yields unsigned
            // scalars; bad indexes throw ArrayIndexOutOfBoundsException.
            return ComplexScalarInteger.valueOf(fR[x][y], isSigned());
        } else {
            return ComplexScalarInteger.valueOf(fR[x][y], fI[x][y], isSigned());
        }
    }
}
