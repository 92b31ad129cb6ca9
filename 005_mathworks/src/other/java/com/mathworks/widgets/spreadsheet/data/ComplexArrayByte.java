package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * A two-dimensional array of complex byte values.
 * Indexing: The first index designates row, the second column: array[row][col].
 *
 */
public final class ComplexArrayByte extends ComplexArray {

    // The real parts of the array
    private final byte[][] fR;
    // The imaginary parts of the array - null if the ComplexArrayByte is real
    private final byte[][] fI;

    /**
     * Converts the supplied two dimensional array of bytes to a real, signed complex array of bytes.
     *
     * @param array a two dimensional array of bytes
     * @return an {@code ComplexArrayByte} from a two dimensional array of bytes.
     * @throws IllegalArgumentException if {@code null == array} or if {@code array} is not rectangular.
     */
    public static ComplexArrayByte valueOf(final byte[][] array) {
        // Defaults to signed.
        return valueOf(array, true);
    }

    /**
     * Converts the supplied two dimensional array of bytes to a real complex array of bytes. The isSigned flag
     * determines whether the array is considered signed or not.
     *
     * @param array a two dimensional array of bytes
     * @return an {@code ComplexArrayByte} from a two dimensional array of bytes.
     * @throws IllegalArgumentException if {@code null == array} or if {@code array} is not rectangular.
     */
    public static ComplexArrayByte valueOf(final byte[][] array, final boolean isSigned) {
        if (null == array) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // A null or ragged array is rejected before construction, so every row has the same
        // length.
        if (!ArrayUtils.isRectangular(array)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayByte(array, isSigned);
    }

    /**
     * Converts the supplied arrays of bytes to a signed complex array of bytes.
     *
     * @param realArray an array of bytes
     * @param imagArray an array of bytes
     * @return an {@code ComplexArrayByte} from two dimensional arrays of bytes.
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayByte valueOf(final byte[][] realArray, final byte[][] imagArray) {
        return valueOf(realArray, imagArray, true);
    }

    /**
     * Converts the supplied arrays of bytes to a complex array of bytes. The isSigned flag determines whether the
     * array is considered signed or not.
     *
     * @param realArray an array of bytes
     * @param imagArray an array of bytes
     * @return an {@code ComplexArrayByte} from two dimensional arrays of bytes
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayByte valueOf(final byte[][] realArray, final byte[][] imagArray, final boolean isSigned) {
        if (null == realArray || null == imagArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // For complex input, the lengths ArrayUtils reports for the real and imaginary parts must
        // be equal.
        if (!Arrays.equals(ArrayUtils.getLengths(realArray), ArrayUtils.getLengths(imagArray))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayByte(realArray, imagArray, isSigned);
    }

    /**
     * Private constructor used to create a real array {@code ComplexArrayByte}. This does not check the input.
     *
     * @param realArray an array of bytes
     */
    private ComplexArrayByte(final byte[][] realArray, final boolean signed) {
        super(signed);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        fR = realArray;
        // A null imaginary part is what marks the array as real.
        fI = null;
    }

    /**
     * Private constructor used to create a complex array {@code ComplexArrayByte}.
     */
    private ComplexArrayByte(final byte[][] realArray, final byte[][] imagArray, final boolean signed) {
        super(signed);
        fR = realArray;
        fI = imagArray;
    }

    /**
     * Return the 'real' two dimensional array of bytes.
     *
     * @return Returns fR.
     */
    public byte[][] byteValueReal() {
        // Returns the internal array itself, so changing it changes this object.
        return fR;
    }

    /**
     * Return the 'imaginary' two dimensional array of bytes.
     *
     * @return Returns fI.
     */
    public byte[][] byteValueImaginary() {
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
     * @param i row index.
     * @param j column index.
     * @return {@code ComplexScalar} element in the {@code i}th row and {@code j}th column of this two-dimensional array.
     */
    public ComplexScalar getValueAt(final int i, final int j) {
        // Each element is wrapped per call together with this array's signedness. A real array
        // yields a scalar with no imaginary part.
        if (isReal()) {
            return ComplexScalarByte.valueOf(fR[i][j], isSigned());
        } else {
            return ComplexScalarByte.valueOf(fR[i][j], fI[i][j], isSigned());
        }
    }
}
