package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * A two-dimensional array of complex float values.
 * Indexing: The first index designates row, the second column: array[row][col].
 *
 */
public final class ComplexArrayFloat extends ComplexArray {

    // The real parts of the array
    private final float[][] fR;
    // The imaginary parts of the array - null if the ComplexArrayFloat is real
    private final float[][] fI;

    /**
     * Converts the supplied two dimensional array of float to a real complex array of float. The array is signed.
     *
     * @param realArray two dimensional array of float
     * @return two dimensional array of float as a {@code ComplexArrayFloat}.
     * @throws IllegalArgumentException if {@code realArray} is null or not rectangular
     */
    public static ComplexArrayFloat valueOf(final float[][] realArray) {
        // A null or ragged array is rejected before construction.
        if (null == realArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        if (!ArrayUtils.isRectangular(realArray)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayFloat(realArray);
    }

    /**
     * Converts the supplied arrays of float to a complex array of float. The array is signed.
     *
     * @param realArray an array of float
     * @param imagArray an array of float
     * @return an {@code ComplexArrayFloat} from two dimensional arrays of float.
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayFloat valueOf(final float[][] realArray, final float[][] imagArray) {
        if (null == realArray || null == imagArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The lengths ArrayUtils reports for the real and imaginary parts must be equal.
        if (!Arrays.equals(ArrayUtils.getLengths(realArray), ArrayUtils.getLengths(imagArray))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayFloat(realArray, imagArray);
    }

    /**
     * Private constructor used to create a real array {@code ComplexArrayFloat}. This does not check the input.
     *
     * @param realArray an array of floats
     */
    private ComplexArrayFloat(final float[][] realArray) {
        // Float arrays are always signed, and no factory accepts a signedness flag.
        super(true);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        fR = realArray;
        fI = null;
    }

    /**
     * Private constructor used to create a complex array {@code ComplexArrayFloat}.
     */
    private ComplexArrayFloat(final float[][] realArray, final float[][] imagArray) {
        super(true);
        fR = realArray;
        fI = imagArray;
    }

    /**
     * Return the 'real' two dimensional array of floats.
     *
     * @return Returns fR.
     */
    public float[][] floatValueReal() {
        // Returns the internal array itself, so changing it changes this object.
        return fR;
    }

    /**
     * Return the 'imaginary' two dimensional array of floats.
     *
     * @return Returns fI.
     */
    public float[][] floatValueImaginary() {
        // This is null for a real array.
        return fI;
    }

    /**
     * Determines whether this is a real array, meaning it has no imaginary component.
     *
     * @return boolean {@code true} if this has a null imaginary component, i.e., if this is a real array.
     *                 {@code false} if this contains a real component as well as an imaginary component.
     */
    public boolean isReal() {
        return fI == null;
    }

    /**
     * Gets the lengths of the running dimensions of this two dimensional complex arrays.
     *
     * @returns int[] an array of two int which are the lengths of the running dimensions of this array.
     */
    public int[] getLengths() {
        // The lengths come from the real part. The complex factory requires the imaginary part to
        // match them.
        return ArrayUtils.getLengths(fR);
    }

    /**
     * Gets the {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two-dimensional array.
     *
     * @param i int row index
     * @param j int column index
     * @return {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two-dimensional array.
     */
    public ComplexScalar getValueAt(final int i, final int j) {
        // No signedness is passed because float arrays are always signed. A real array yields a
        // scalar with no imaginary part.
        if (isReal()) {
            return ComplexScalarFloat.valueOf(fR[i][j]);
        } else {
            return ComplexScalarFloat.valueOf(fR[i][j], fI[i][j]);
        }
    }
}
