package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Encapsulation of complex arithmetic.<p>
 *
 * Instances of this class, which are immutable, are created via {@link ComplexScalarFactory}.
 * For simplicity of implementation and functionality, no attempt is made
 * to provide binary arithmetic as, for example, {@link java.math.BigDecimal},
 * which is a means of providing both practical and exact results.<p>
 *
 * If for the real representation the condition <code>(r == 1) && (i == 0)</code> is true,
 * then <code>(1, 0)</code> is interpreted as the constant 1.<br>
 * If for the real representation the condition <code>(r == 0) && (i == 1)</code> is true,
 * then <code>(0, 1)</code> is interpreted as the constant i.<br>
 * If for the real representation the condition <code>(r == 0) && (i == 0)</code> is true,
 * then <code>(0, 0)</code> is interpreted as the constant 0.<p>
 */
public final class ComplexScalarDouble extends ComplexScalar {

    /**
     * Create a pure-real quantity from supplied <b>double</b>.
     *
     * @param r real portion
     * @return newly-created pure-real number
     */
    public static ComplexScalarDouble valueOf(double r) {
        if (r == 0) {
            // +0.0 and -0.0 compare equal, so the sign is told apart by division: 1/+0.0 is
            // +Infinity, 1/-0.0 is -Infinity. Each zero gets its own shared instance because
            // equals compares bits, which differ.
            if (1/r == Double.POSITIVE_INFINITY) {
                return ZERO_REAL;
            } else {
                return NZERO_REAL;
            }
        } else if (r == 1) {
            return ONE_REAL;
        }

        return new ComplexScalarDouble(r);
    }

    /**
     * Create a complex-valued quantity from the supplied doubles.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created complex number
     */
    public static ComplexScalarDouble valueOf(double r, double i) {
        // Only +0.0 parts match the shared zeros: a -0.0 part keeps its sign in a new instance,
        // because equals compares bits. NaN never matches and always gets a new instance.
        if (r == 0 && 1/r == Double.POSITIVE_INFINITY) {
            if (i == 1) {
                return I_COMPLEX;
            } else if (i == 0 && 1/i == Double.POSITIVE_INFINITY) {
                return ZERO_COMPLEX;
            }
        } else if (r == 1 && i == 0 && 1/i == Double.POSITIVE_INFINITY) {
            return ONE_COMPLEX;
        }

        return new ComplexScalarDouble(r, i);
    }

    /* Real portion */
    private final double fR;

    /* Imaginary portion */
    private final double fI;

    // Constants.
    private static final ComplexScalarDouble ZERO_REAL =      new ComplexScalarDouble(+0.0);
    private static final ComplexScalarDouble NZERO_REAL =     new ComplexScalarDouble(-0.0);
    private static final ComplexScalarDouble ONE_REAL =       new ComplexScalarDouble(1.0);
    private static final ComplexScalarDouble ZERO_COMPLEX =   new ComplexScalarDouble(+0.0, +0.0);
    private static final ComplexScalarDouble ONE_COMPLEX =    new ComplexScalarDouble(1.0, 0.0);
    private static final ComplexScalarDouble I_COMPLEX =      new ComplexScalarDouble(0.0, 1.0);

    // Real-only number constructor.
    private ComplexScalarDouble(final double r) {
        // Doubles have no unsigned form, so instances are always signed.
        super(true, true);

        fR = r;
        fI = 0;
    }

    // Real and imaginary number constructor.
    private ComplexScalarDouble(final double r, final double i) {
        super(false, true);

        fR = r;
        fI = i;
    }
    
    @Override
    public long   longValueReal() {
        // The cast truncates toward zero and saturates: NaN gives 0, and values beyond long range
        // give Long.MIN_VALUE or Long.MAX_VALUE.
        return (long)fR;
    }

    @Override
    public long   longValueImaginary() {
        return (long)fI;
    }

    @Override
    public double doubleValueReal() {
        return fR;
    }

    @Override
    public double doubleValueImaginary() {
        return fI;
    }

    /*
     * Appends an appropriate String representation of this number to the supplied StringBuffer,
     * accepting argument for position tagging.
     */
    @Override
    public StringBuffer format(final Format f, StringBuffer buffer, final FieldPosition position) {
        // A real-only instance passes null so that no imaginary part is written.
        return formatRealAndImaginary(new Double(doubleValueReal()), isReal() ? null : new Double(doubleValueImaginary()), f, buffer, position);
    }
}
