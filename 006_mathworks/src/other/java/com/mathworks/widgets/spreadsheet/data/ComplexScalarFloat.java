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
public final class ComplexScalarFloat extends ComplexScalar {

    /**
     * Create a pure-real quantity from supplied <b>float</b>.
     *
     * @param r real portion
     * @return newly-created pure-real number
     */
    public static ComplexScalarFloat valueOf(float r) {
        if (r == 0) {
            // +0.0F and -0.0F compare equal, so the sign is told apart by division: 1/+0.0F is
            // +Infinity, 1/-0.0F is -Infinity. Each zero gets its own shared instance because
            // equals compares bits, which differ.
            if (1/r == Float.POSITIVE_INFINITY) {
                return ZERO_REAL;
            } else {
                return NZERO_REAL;
            }
        } else if (r == 1) {
            return ONE_REAL;
        }

        return new ComplexScalarFloat(r);
    }

    /**
     * Create a complex-valued quantity from the supplied floats.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created complex number
     */
    public static ComplexScalarFloat valueOf(float r, float i) {
        // Only +0.0F parts match the shared zeros: a -0.0F part keeps its sign in a new instance,
        // because equals compares bits. NaN never matches and always gets a new instance.
        if (r == 0 && 1/r == Float.POSITIVE_INFINITY) {
            if (i == 1) {
                return I_COMPLEX;
            } else if (i == 0 && 1/i == Float.POSITIVE_INFINITY) {
                return ZERO_COMPLEX;
            }
        } else if (r == 1 && i == 0 && 1/i == Float.POSITIVE_INFINITY) {
            return ONE_COMPLEX;
        }

        return new ComplexScalarFloat(r, i);
    }

    /* Real portion */
    private final float fR;

    /* Imaginary portion */
    private final float fI;

    // Constants.
    private static final ComplexScalarFloat ZERO_REAL =      new ComplexScalarFloat(+0.0F);
    private static final ComplexScalarFloat NZERO_REAL =     new ComplexScalarFloat(-0.0F);
    private static final ComplexScalarFloat ONE_REAL =       new ComplexScalarFloat(1.0F);
    private static final ComplexScalarFloat ZERO_COMPLEX =   new ComplexScalarFloat(+0.0F, +0.0F);
    private static final ComplexScalarFloat ONE_COMPLEX =    new ComplexScalarFloat(1.0F, 0.0F);
    private static final ComplexScalarFloat I_COMPLEX =      new ComplexScalarFloat(0.0F, 1.0F);

    // Real-only number constructor.
    private ComplexScalarFloat(final float r) {
        // Floats have no unsigned form, so instances are always signed.
        super(true, true);

        fR = r;
        fI = 0;
    }

    // Real and imaginary number constructor.
    private ComplexScalarFloat(final float r, final float i) {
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
        // Widening float to double is exact, so equals and hashCode see the float's own value.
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
        return formatRealAndImaginary(new Float(floatValueReal()), isReal() ? null : new Float(floatValueImaginary()), f, buffer, position);
    }
}
