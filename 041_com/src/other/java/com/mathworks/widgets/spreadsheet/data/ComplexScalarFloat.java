/*
 * Holds an immutable single-precision real or complex value, always marked signed, and creates
 * instances only through the valueOf factories. The factories reuse shared instances for +0, -0,
 * 1, 0+0i, 1+0i and 0+1i. The long views truncate the float, while the double views widen it.
 */
package com.mathworks.widgets.spreadsheet.data;

/**
 * ComplexScalarFloat is immutable and encapsulates a single-precision value of real
 * or complex number. Instances are accessible only via static factories.
 *
 */
public final class ComplexScalarFloat extends ComplexFloatingPointScalar {
    private final float fR;
    private final float fI;

    private static final ComplexScalarFloat ZERO_REAL = new ComplexScalarFloat(0f);
    private static final ComplexScalarFloat NZERO_REAL = new ComplexScalarFloat(-0f);
    private static final ComplexScalarFloat ONE_REAL = new ComplexScalarFloat(1f);
    private static final ComplexScalarFloat ZERO_COMPLEX = new ComplexScalarFloat(0f, 0f);
    private static final ComplexScalarFloat ONE_COMPLEX = new ComplexScalarFloat(1f, 0f);
    private static final ComplexScalarFloat I_COMPLEX = new ComplexScalarFloat(0f, 1f);


    public static ComplexScalarFloat valueOf(final float x) {
        // 0f == -0f is true, so the nested 1/x test separates the two: 1/0f is +Infinity, while
        // 1/-0f is -Infinity and gets NZERO_REAL. The sign must be kept because equals compares
        // bit patterns.
        if (x == 0f) {
            // skip a check against Float.floatToIntBits()
            if (1 / x == Float.POSITIVE_INFINITY) {
                return ZERO_REAL;
            }
            return NZERO_REAL;
        }
        if (x == 1f) {
            return ONE_REAL;
        }
        return new ComplexScalarFloat(x);
    }


    public static ComplexScalarFloat valueOf(final float x, final float y) {
        // Only a +0 real part may map to I_COMPLEX or ZERO_COMPLEX; a -0 part, or a NaN, falls
        // through to a new instance.
        if (x == 0f && 1 / x == Float.POSITIVE_INFINITY) {
            if (y == 1f) {
                return I_COMPLEX;
            }
            if (y == 0f && 1 / y == Float.POSITIVE_INFINITY) {
                return ZERO_COMPLEX;
            }
        }
        if (x == 1f && y == 0f && 1 / y == Float.POSITIVE_INFINITY) {
            return ONE_COMPLEX;
        }
        return new ComplexScalarFloat(x, y);
    }


    private ComplexScalarFloat(final float x) {
        super(true, true);
        fR = x;
        fI = 0;
    }


    private ComplexScalarFloat(final float x, final float y) {
        super(false, true);
        fR = x;
        fI = y;
    }

    
    @Override
    public long longValueReal() {
        // The cast truncates toward zero, maps NaN to 0 and clamps values outside the long range
        // to its limits.
        return (long) fR;
    }


    @Override
    public long longValueImaginary() {
        return (long) fI;
    }


    @Override
    public double doubleValueReal() {
        // Widening float to double is exact, so the value compared in equals is the stored float.
        return fR;
    }


    @Override
    public double doubleValueImaginary() {
        return fI;
    }
}
