package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * A two-dimensional array of complex int values.
 * Indexing: The first index designates row, the second column: array[row][col].
 *
 */
public final class ComplexArrayInteger extends ComplexArray {

    // The real parts of the array
    private final int[][] fR;
    // The imaginary parts of the array - null if the ComplexArrayInteger is real
    private final int[][] fI;

    /**
     * Converts the supplied two dimensional array of ints to a complex array of int.  This method returns a complex int
     * array that is signed.
     *
     * @param array two dimensional array of ints
     * @return two dimensional array of ints as a {@code ComplexArrayInteger}.
     * @throws IllegalArgumentException if {@code array} is null or not rectangular
     */
    public static ComplexArrayInteger valueOf(final int[][] array) {
        // Defaults to signed.
        return valueOf(array, true);
    }

    /**
     * Converts the supplied two dimensional array of ints to a complex array of int.  The isSigned flag determines
     * whether the array is considered signed or not.
     *
     * @param array    two dimensional array of ints
     * @param isSigned Boolean flag to denote whether the array should be considered a signed or unsigned array.
     * @return two dimensional array of ints as a {@code ComplexArrayInteger}.
     * @throws IllegalArgumentException if {@code array} is null or not rectangular
     */
    public static ComplexArrayInteger valueOf(final int[][] array, final boolean isSigned) {
        if (null == array) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // A null or ragged array is rejected before construction, so every row has the same
        // length.
        if (!ArrayUtils.isRectangular(array)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayInteger(array, isSigned);
    }

    /**
     * Converts the supplied arrays of ints to a complex array of ints.
     * This method returns a complex int array that is signed.
     *
     * @param realArray an array of ints
     * @param imagArray an array of ints
     * @return an {@code ComplexArrayInteger} from two dimensional arrays of int.
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayInteger valueOf(final int[][] realArray, final int[][] imagArray) {
        // Defaults to signed.
        return valueOf(realArray, imagArray, true);
    }

    /**
     * Converts the supplied arrays of ints to a complex array of ints.
     * The isSigned flag determines whether the array is considered signed or not.
     *
     * @param realArray   an array of ints
     * @param imagArray   an array of ints
     * @param isSigned    Boolean flag to denote whether the array should be considered a signed or unsigned array.
     * @return an {@code ComplexArrayInteger} from two dimensional arrays of ints
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayInteger valueOf(final int[][] realArray, final int[][] imagArray, final boolean isSigned) {
        if (null == realArray || null == imagArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // For complex input, the lengths ArrayUtils reports for the real and imaginary parts must
        // be equal.
        if (!Arrays.equals(ArrayUtils.getLengths(realArray), ArrayUtils.getLengths(imagArray))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayInteger(realArray, imagArray, isSigned);
    }

    /**
     * Private constructor used to create a real array {@code ComplexArrayInteger}. This does not check the input.
     *
     * @param realArray an array of int's
     */
    private ComplexArrayInteger(final int[][] realArray, final boolean isSigned) {
        super(isSigned);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        fR = realArray;
        // A null imaginary part is what marks the array as real.
        fI = null;
    }

    /**
     * Private constructor used to create a complex array {@code ComplexArrayInteger}.
     */
    private ComplexArrayInteger(final int[][] realArray, final int[][] imagArray, final boolean isSigned) {
        super(isSigned);
        fR = realArray;
        fI = imagArray;
    }

    /**
     * Returns the 'real' two dimensional array of ints.
     *
     * @return Returns fR.
     */
    public int[][] intValueReal() {
        // Returns the internal array itself, so changing it changes this object.
        return fR;
    }

    /**
     * Returns the 'imaginary' two dimensional array of ints.
     *
     * @return Returns fI.
     */
    public int[][] intValueImaginary() {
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
     * @param i row index.
     * @param j column index.
     * @return {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two-dimensional array.
     */
    public ComplexScalar getValueAt(final int i, final int j) {
        // Each element is wrapped per call together with this array's signedness. A real array
        // yields a scalar with no imaginary part.
        if (isReal()) {
            return ComplexScalarInteger.valueOf(fR[i][j], isSigned());
        } else {
            return ComplexScalarInteger.valueOf(fR[i][j], fI[i][j], isSigned());
        }
    }
}
