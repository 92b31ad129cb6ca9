package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * A two-dimensional array of complex double values.
 * Indexing: The first index designates row, the second column: array[row][col].
 *
 */
public final class ComplexArrayDouble extends ComplexArray {

    // The real parts of the array
    private final double[][] fR;
    // The imaginary parts of the array - null if the ComplexArrayDouble is real
    private final double[][] fI;

    /**
     * Converts the supplied two dimensional array of double to a real complex array of double. The array is signed.
     *
     * @param realArray two dimensional array of double
     * @return two dimensional array of double as a {@code ComplexArrayDouble}.
     * @throws IllegalArgumentException if {@code realArray} is null or not rectangular
     */
    public static ComplexArrayDouble valueOf(final double[][] realArray) {
        // A null or ragged array is rejected before construction.
        if (null == realArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        if (!ArrayUtils.isRectangular(realArray)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayDouble(realArray);
    }

    /**
     * Converts the supplied arrays of double to a complex array of double. The array is signed.
     *
     * @param realArray an array of double
     * @param imagArray an array of double
     * @return an {@code ComplexArrayDouble} from two dimensional arrays of double.
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *         of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayDouble valueOf(final double[][] realArray, final double[][] imagArray) {
        if (null == realArray || null == imagArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The lengths ArrayUtils reports for the real and imaginary parts must be equal.
        if (!Arrays.equals(ArrayUtils.getLengths(realArray), ArrayUtils.getLengths(imagArray))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayDouble(realArray, imagArray);
    }

    /**
     * Private constructor used to create a real array {@code ComplexArrayDouble}. This does not check the input.
     *
     * @param realArray an array of doubles
     */
    private ComplexArrayDouble(final double[][] realArray) {
        // Double arrays are always signed, and no factory accepts a signedness flag.
        super(true);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        fR = realArray;
        fI = null;
    }

    /**
     * Private constructor used to create a complex array {@code ComplexArrayDouble}.
     */
    private ComplexArrayDouble(final double[][] realArray, final double[][] imagArray) {
        super(true);
        fR = realArray;
        fI = imagArray;
    }

    /**
     * Return the 'real' two dimensional array of doubles.
     *
     * @return Returns fR.
     */
    public double[][] doubleValueReal() {
        // Returns the internal array itself, so changing it changes this object.
        return fR;
    }

    /**
     * Return the 'imaginary' two dimensional array of doubles.
     *
     * @return Returns fI.
     */
    public double[][] doubleValueImaginary() {
        // This is null for a real array.
        return fI;
    }

    /**
     * Determines whether this is a real array, meaning it has no imaginary component.
     *
     * @return boolean {@code true} if this has a null imaginary component, i.e., if this is a real array.
     *         {@code false} if this contains a real component as well as an imaginary component.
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
     * @param i int index of the row.
     * @param j int index of the column.
     * @return {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two-dimensional array.
     */
    public ComplexScalar getValueAt(final int i, final int j) {
        // No signedness is passed because double arrays are always signed. A real array yields a
        // scalar with no imaginary part.
        if (isReal()) {
            return ComplexScalarDouble.valueOf(fR[i][j]);
        } else {
            return ComplexScalarDouble.valueOf(fR[i][j], fI[i][j]);
        }
    }
}
