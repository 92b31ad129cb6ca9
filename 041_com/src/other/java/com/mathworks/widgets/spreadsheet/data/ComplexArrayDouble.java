package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.util.ArrayUtils;

import java.util.Arrays;

/**
 * Rectangular array containing zero or more elements of complex 64-bit IEEE 754
 * binary floating-point values. The elements may be either real or complex.
 * Real data must be the same size as imaginary data. If this class contains
 * imaginary elements, then {@link #isReal()} returns <code>false</code>.
 *
 * <p>
 * For example: Real-only and real and imaginary arrays can be constructed as
 * follows:
 *
 *  <pre>
 *    double r[][] = { { 1, 2 } , { 3, 4 } };
 *    double i[][] = { { 65, 66 } , { 67, 68 } };
 *    ComplexArrayDouble realArray = ComplexArrayDouble.valueOf( r );
 *    ComplexArrayDouble complexArray = ComplexArrayDouble.valueOf( r, i );
 *  </pre>
 */
public final class ComplexArrayDouble extends ComplexArray {
    /**
     * Kept as passed, not copied, so writes to the caller's array show in this object.
     */
    private final double[][] fR;
    /**
     * Null marks a real-only array. When present, it has the same lengths as fR.
     */
    private final double[][] fI;

    /**
     * Built through the public factory during class initialization. One instance can be handed out
     * repeatedly because a 0x0 array has no element to change.
     */
    private static final ComplexArrayDouble EMPTY_REAL = valueOf(new double[0][0]);
    /**
     * The imaginary part is non-null but empty, so isReal() is false even though there are no
     * elements.
     */
    private static final ComplexArrayDouble EMPTY_COMPLEX = valueOf(new double[0][0], new double[0][0]);

    /**
     * Factory method for creating a new ComplexArrayDouble containing double
     * values in <code>realData</code>.
     *
     * @param realData A valid double[][] array containing real-valued data.
     * Array cannot be <code>null</code>.
     *
     * @return a new <code>ComplexArrayDouble</code> instance.
     */
    public static ComplexArrayDouble valueOf(final double[][] realData) {
        // A null array is rejected before any length is read from it.
        if (realData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // Ragged rows are rejected here, before the array is stored.
        if (!ArrayUtils.isRectangular(realData)) {
            throw new IllegalArgumentException("Array argument must be rectangular.");
        }
        return new ComplexArrayDouble(realData);
    }

    /**
     * Factory method for creating a new ComplexArrayDouble containing double
     * values in <code>realData</code> and imaginary values in
     * <code>imaginaryData</code>.
     *
     * @param realData A valid double[][] array containing real-valued data.
     * @param imaginaryData A valid double[][] array containing imaginary-valued
     * data.
     *
     * @return a new <code>ComplexArrayDouble</code> instance that includes real
     * and imaginary values.
     */
    public static ComplexArrayDouble valueOf(final double[][] realData,
                                                final double[][] imaginaryData) {
        if (realData == null || imaginaryData == null) {
            throw new IllegalArgumentException("null arrays are not permitted");
        }
        // The two length arrays must match exactly. For example, 2x3 real with 2x2 imaginary
        // throws.
        if (!Arrays.equals(ArrayUtils.getLengths(realData), ArrayUtils.getLengths(imaginaryData))) {
            throw new IllegalArgumentException("Real and imaginary array arguments must have the same size.");
        }
        return new ComplexArrayDouble(realData, imaginaryData);
    }

    private ComplexArrayDouble(final double[][] realData) {
        // Always reported as signed; no double factory takes an isSigned flag.
        super(true);
        fR = realData;
        fI = null;
    }

    /**
     * Returns an empty, real-only <code>ComplexArrayDouble</code>
     *
     * @return A real-only empty <code>new double[0][0]</code> array.
     */
    public static ComplexArrayDouble getEmptyRealInstance() {
        // Returns the same instance on every call.
        return EMPTY_REAL;
    }
    
    /**
     * Returns an empty, real+imaginary <code>ComplexArrayDouble</code>
     * 
     * @return A real+imaginary empty <code>new double[0][0]</code> array
     */
    
    public static ComplexArrayDouble getEmptyComplexInstance() {
        return EMPTY_COMPLEX;
    }
    
    private ComplexArrayDouble(final double[][] realData,
                               final double[][] imaginaryData) {
        super(true);
        fR = realData;
        fI = imaginaryData;
    }

    /**
     * Returns the real-valued double array backing this ComplexArrayDouble.
     * Note that the returned array is not a copy.
     *
     * @return the real <code>double[n][m]</code> array.
     */
    public double[][] doubleValueReal() {
        return fR;
    }

    /**
     * Returns the imaginary double array backing this ComplexArrayDouble, or
     * <code>null</code> if it is real-only. Note that the returned array is
     * not a copy.
     *
     * @return the imaginary <code>double[n][m]</code> array.
     */
    public double[][] doubleValueImaginary() {
        return fI;
    }

    /**
     * Returns true if this ComplexArrayDouble object is real-valued only (no
     * imaginary array.) This ComplexArrayDouble object
     * contains <strong>both</strong> real and imaginary double[][] arrays if
     * this method returns <code>false</code>.
     *
     * @return <code>true</code> is this ComplexArrayDouble contains only
     * real-valued doubles; <code>false</code> if this ComplexArrayDoubles also
     * contains imaginary doubles.
     */
    @Override
    public boolean isReal() {
        return fI == null;
    }

    /**
     * Returns the lengths of the first two dimensions of this ComplexArrayDouble.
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
     * Returns a new ComplexScalarDouble object containing the complex
     * representation of the element at <code>[row][col]</code> of this
     * ComplexArrayDouble. This method cannot be used on zero-length
     * ComplexArrays.
     *
     * @param row The row offset into the ComplexArray dimension value; must be
     * non-negative and less than <code>getLengths()[0]</code>.
     *
     * @param column The column offset into the ComplexArray dimension value;
     * must be non-negative and less than <code>getLengths()[1]</code>.
     *
     * @return returns a <code>non-null</code> ComplexScalarDouble.
     *
     * @exception IndexOutOfBoundsException if the arguments
     * <code>row &lt; 0</code>, <code>row &ge; getLengths()[0]</code>,
     * <code>column &lt; 0</code>, or <code>column &ge; getLengths()[1]</code>.
     */
    @Override
    public ComplexScalarDouble getValueAt(int row, int column) {
        // A new scalar is built on every call. No signed flag is passed for floating-point values.
        if (isReal()) {
            // An out-of-range row or column throws ArrayIndexOutOfBoundsException, which is a
            // subclass of IndexOutOfBoundsException.
            return ComplexScalarDouble.valueOf(fR[row][column]);
        } else {
            return ComplexScalarDouble.valueOf(fR[row][column], fI[row][column]);
        }
    }
}
