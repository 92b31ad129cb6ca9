package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 16-bit
 * short integers. The elements may be either real or complex. Real data must be
 * the same size as imaginary data. If this class contains imaginary elements,
 * then {@link #isReal()} returns <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as
 * follows:
 *
 *  <pre>
 *    short r[][] = { { 1, 2 } , { 3, 4 } };
 *    short i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayShort realArray = ComplexArrayShort.valueOf( r );
 *    ComplexArrayShort complexArray = ComplexArrayShort.valueOf( r, i );
 *  </pre>
 */
public final class ComplexArrayShort extends ComplexArray {
    /**
     * The caller's array is kept as given, not copied, so later writes to it show in this object.
     */
    private final short[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final short[][] fI;

    /**
     * Factory method for creating a new ComplexArrayShort containing short
     * values in <code>realData</code>. Values are interpreted as signed.
     *
     * @param realData A valid short[][] array containing real-valued data.
     * Array cannot be <code>null</code>.
     *
     * @return a new <code>ComplexArrayShort</code> instance.
     */
    public static ComplexArrayShort valueOf(final short[][] realData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayShort containing short values in
     * <code>realData</code>.
     *
     * @param realData A valid short[][] array containing real-valued data.
     * Array cannot be <code>null</code>.
     * @param isSigned A <code>boolean</code> used to interpret the shorts as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Short.MIN_VALUE to +Short.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayShort</code> instance.
     */
    public static ComplexArrayShort valueOf(final short[][] realData,
                                            final boolean isSigned) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }

        return new ComplexArrayShort(realData, isSigned);
    }

    /**
     * Factory method for creating a new ComplexArrayShort containing shorts in
     * <code>realData</code> and shorts in <code>imaginaryData</code>.
     * Data interpreted to be signed.
     *
     * @param realData A valid short[][] array containing real-valued data.
     * @param imaginaryData A valid short[][] array containing imaginary-valued
     * data.
     * @return a new <code>ComplexArrayShort</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayShort valueOf(final short[][] realData,
                                            final short[][] imaginaryData) {
        // Defaults to the signed interpretation.
        return valueOf(realData, imaginaryData, true);
    }

    /**
     * Factory method for creating a new ComplexArrayShort containing shorts in
     * <code>realData</code> and shorts in <code>imaginaryData</code>.
     *
     * @param realData A valid short[][] array containing real-valued data.
     * @param imaginaryData A valid short[][] array containing imaginary-valued
     * data.
     * @param isSigned A <code>boolean</code> used to interpret the shorts as
     * signed or unsigned values. <code>true</code> indicates signed values
     * ranging from Short.MIN_VALUE to +Short.MAX_VALUE.
     *
     * @return a new <code>ComplexArrayShort</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayShort valueOf(final short[][] realData,
                                            final short[][] imaginaryData,
                                            final boolean isSigned) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        if (!ArrayUtils.isRectangular(realData) || !ArrayUtils.isRectangular(imaginaryData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        // The two length arrays must match in both rows and columns. For example, a 2x2 real part
        // with a 2x3 imaginary part throws.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayShort(realData, imaginaryData, isSigned);
    }
    
    /**
     * Stores the reference directly. The isSigned flag changes nothing in the stored shorts: -1
     * stays -1, and read as unsigned its bit pattern is 65535 (2^16 - 1).
     */
    private ComplexArrayShort(final short[][] realData, final boolean isSigned) {
        super(isSigned);
        this.fR = realData;
        this.fI = null;
    }

    private ComplexArrayShort(final short[][] realData,
                              final short[][] imaginaryData,
                              final boolean isSigned) {
        super(isSigned);
        this.fR = realData;
        this.fI = imaginaryData;
    }

    /**
     * Returns the real-valued short array backing this ComplexArrayShort.
     * Note that the returned array is not a copy.
     *
     * @return the real <code>short[n][m]</code> array.
     */
    public short[][] shortValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary short array backing this ComplexArrayShort, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>short[n][m]</code> array.
     */
    public short[][] shortValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayShort object is real-valued only (no
     * imaginary array.) This ComplexArrayShort object
     * contains <strong>both</strong> real and imaginary short[][]
     * arrays if this method returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayShort contains only real-valued shorts;
     * <code>false</code> if this ComplexArrayShorts also contains imaginary shorts.
     */
    @Override
    public boolean isReal() {
        return fI == null; // true == no imaginary part
    }

    /**
     * Returns the lengths of the first two dimensions of this
     * ComplexArrayShort. The <code>int</code> dimension values can range in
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
     * Returns a new ComplexScalarShort object containing the complex representation of
     * the element at <code>[row][col]</code> of this ComplexArrayShort. This method
     * cannot be used on zero-length ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be non-negative and less than
     * <code>getLengths()[0]</code>.
     *
     * @param column The column offset into the ComplexArray dimension value; must be non-negative and
     * less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarShort.
     *
     * @exception IndexOutOfBoundsException if the arguments <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarShort getValueAt(int row, int column) {
        // A new scalar is built on every call, carrying this array's signed flag so the formatter
        // can choose the interpretation.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarShort.valueOf(fR[row][column], isSigned());
        } else {
            return ComplexScalarShort.valueOf(fR[row][column], fI[row][column], isSigned());
        }
    }
}
