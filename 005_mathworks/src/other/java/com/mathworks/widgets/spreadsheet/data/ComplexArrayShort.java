package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * A two-dimensional array of complex short values.
 * Indexing: The first index designates row, the second column: array[row][col].
 *
 */
public final class ComplexArrayShort extends ComplexArray {

    // The real parts of the array
    private final short[][] fR;
    // The imaginary parts of the array - null if the ComplexArrayShort is real
    private final short[][] fI;

    /**
     * Converts the supplied two dimensional array of shorts to a complex array of short.  This method returns a complex short
     * array that is signed.
     *
     * @param realArray two dimensional array of shorts
     * @return two dimensional array of shorts as a {@code ComplexArrayShort}.
     * @throws IllegalArgumentException if {@code realArray} is null or not rectangular
     */
    public static ComplexArrayShort valueOf(final short[][] realArray) {
        // Defaults to signed.
        return valueOf(realArray, true);
    }

    /**
     * Converts the supplied array of shorts to a complex array of shorts.  The isSigned flag determines
     * whether the array is considered signed or not.
     *
     * @param realArray   two dimensional array of shorts
     * @param isSigned    Boolean flag to denote whether the array should be considered a signed or unsigned short array.
     * @return two dimensional array of shorts as a {@code ComplexArrayShort}.
     * @throws IllegalArgumentException if {@code realArray} is null or not rectangular
     */
    public static ComplexArrayShort valueOf(final short[][] realArray, final boolean isSigned) {
        if (null == realArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // A null or ragged array is rejected before construction, so every row has the same
        // length.
        if (!ArrayUtils.isRectangular(realArray)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayShort(realArray, isSigned);
    }

    /**
     * Converts the supplied arrays of shorts to a complex array of shorts.
     * This method returns a complex short array that is signed.
     *
     * @param realArray an array of shorts
     * @param imagArray an array of shorts
     * @return an {@code ComplexArrayShort} from two dimensional arrays of shorts.
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayShort valueOf(final short[][] realArray, final short[][] imagArray) {
        // Defaults to signed.
        return valueOf(realArray, imagArray, true);
    }

    /**
     * Converts the supplied arrays of shorts to a complex array of shorts.
     * The isSigned flag determines whether the array is considered signed or not.
     *
     * @param realArray   an array of shorts
     * @param imagArray   an array of shorts
     * @param isSigned    Boolean flag to denote whether the array should be considered a signed or unsigned short array.
     * @return an {@code ComplexArrayShort} from two dimensional arrays of shorts
     * @throws IllegalArgumentException if {@code null == realArray}, {@code null == imagArray}, or if the lengths
     *                                  of {@code realArray} do not match the lengths of {@code imagArray}.
     */
    public static ComplexArrayShort valueOf(final short[][] realArray, final short[][] imagArray, final boolean isSigned) {
        if (null == realArray || null == imagArray) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // For complex input, the lengths ArrayUtils reports for the real and imaginary parts must
        // be equal.
        if (!Arrays.equals(ArrayUtils.getLengths(realArray), ArrayUtils.getLengths(imagArray))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayShort(realArray, imagArray, isSigned);
    }

    /**
     * Private constructor used to create a real array {@code ComplexArrayShort}. This does not check the input.
     *
     * @param realArray an array of shorts
     */
    private ComplexArrayShort(final short[][] realArray, final boolean isSigned) {
        super(isSigned);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        fR = realArray;
        // A null imaginary part is what marks the array as real.
        fI = null;
    }

    /**
     * Private constructor used to create a complex array {@code ComplexArrayShort}.
     */
    private ComplexArrayShort(final short[][] realArray, final short[][] imagArray, final boolean isSigned) {
        super(isSigned);
        fR = realArray;
        fI = imagArray;
    }

    /**
     * Return the 'real' two dimensional array of shorts.
     *
     * @return Returns fR.
     */
    public short[][] shortValueReal() {
        // Returns the internal array itself, so changing it changes this object.
        return fR;
    }

    /**
     * Return the 'imaginary' two dimensional array of shorts.
     *
     * @return Returns fI.
     */
    public short[][] shortValueImaginary() {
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
            return ComplexScalarShort.valueOf(fR[i][j], isSigned());
        } else {
            return ComplexScalarShort.valueOf(fR[i][j], fI[i][j], isSigned());
        }
    }
}
