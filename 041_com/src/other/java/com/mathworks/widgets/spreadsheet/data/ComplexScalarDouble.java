package com.mathworks.widgets.spreadsheet.data;

/**
 * ComplexScalarDouble is immutable and encapsulates a double-precise value of real
 * or complex number. Instances are accessible only via static factories.
 *
 */
public final class ComplexScalarDouble extends ComplexFloatingPointScalar {
    private final double fR;
    private final double fI;

    private static final ComplexScalarDouble ZERO_REAL = new ComplexScalarDouble(0d);
    private static final ComplexScalarDouble NZERO_REAL = new ComplexScalarDouble(-0d);
    private static final ComplexScalarDouble ONE_REAL = new ComplexScalarDouble(1d);
    private static final ComplexScalarDouble ZERO_COMPLEX = new ComplexScalarDouble(0d, 0d);
    private static final ComplexScalarDouble ONE_COMPLEX = new ComplexScalarDouble(1d, 0d);
    private static final ComplexScalarDouble I_COMPLEX = new ComplexScalarDouble(0d, 1d);


    public static ComplexScalarDouble valueOf(final double x) {
        // -0d == 0d is true, so both zeros enter here; 1 / x is +Infinity only for 0d, which keeps
        // -0d on its own instance since equals compares bit patterns.
        if (x == 0d) {
            // skip a check against Double.doubleToLongBits()
            if (1 / x == Double.POSITIVE_INFINITY) {
                return ZERO_REAL;
            }
            return NZERO_REAL;
        }
        if (x == 1d) {
            return ONE_REAL;
        }
        return new ComplexScalarDouble(x);
    }


    /**
     * NaN never matches a shared instance and always gets a new object.
     */
    public static ComplexScalarDouble valueOf(final double x, final double y) {
        if (x == 0d && 1 / x == Double.POSITIVE_INFINITY) {
            if (y == 1d) {
                return I_COMPLEX;
            }
            if (y == 0d && 1 / y == Double.POSITIVE_INFINITY) {
                return ZERO_COMPLEX;
            }
        }
        if (x == 1d && y == 0d && 1 / y == Double.POSITIVE_INFINITY) {
            return ONE_COMPLEX;
        }
        return new ComplexScalarDouble(x, y);
    }

    
    /**
     * Floating-point values are always signed; the real form stores a zero imaginary part.
     */
    private ComplexScalarDouble(final double x) {
        super(true, true);
        fR = x;
        fI = 0d;
    }


    private ComplexScalarDouble(final double x, final double y) {
        super(false, true);
        fR = x;
        fI = y;
    }

    /**
     * Truncates the real part to a long.
     * 
     * @return The real part truncated to a long.
     */
    @Override
    public long longValueReal() {
        // Truncates toward zero: 2.9 gives 2, -2.9 gives -2; NaN gives 0 and values beyond the
        // long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        return (long) fR;
    }


    /**
     * Truncates the imaginary part to a long.
     * 
     * @return The imaginary part truncated to a long.
     */
    @Override
    public long longValueImaginary() {
        return (long) fI;
    }


    /**
     * Returns the real part as double-precise numerical data type.
     * 
     * @return The real part as double-precise numerical data type.
     */
    @Override
    public double doubleValueReal() {
        return fR;
    }


    /**
     * Returns the imaginary part as double-precise numerical data type.
     * 
     * @return The imaginary part as double-precise numerical data type.
     */
    @Override
    public double doubleValueImaginary() {
        return fI;
    }
}
