/*
 * Holds one or two doubles as an immutable ComplexScalar that is always flagged signed. Callers
 * get instances from the valueOf factories. These return shared constants for positive zero,
 * negative zero, one and the common complex values, and allocate otherwise. The one-argument
 * factory yields a real instance. The two-argument factory yields a complex one even when the
 * imaginary part is zero. format boxes both parts as Double and hands them to
 * formatRealAndImaginary.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains real and 'complex/imaginary' double values.
 */
public final class ComplexScalarDouble extends ComplexScalar
{

    private final double fR, fI;
    
    /**
     * Returned by valueOf in place of new objects; sharing them works because every field is
     * final.
     */
    private static final ComplexScalarDouble ZERO_REAL     = new ComplexScalarDouble(0.0d);
    private static final ComplexScalarDouble NZERO_REAL    = new ComplexScalarDouble(-0.0d);
    private static final ComplexScalarDouble ONE_REAL      = new ComplexScalarDouble(1.0d);
    private static final ComplexScalarDouble ZERO_COMPLEX  = new ComplexScalarDouble(0.0d, 0.0d);
    private static final ComplexScalarDouble ONE_COMPLEX   = new ComplexScalarDouble(1.0d, 0.0d);
    private static final ComplexScalarDouble I_COMPLEX     = new ComplexScalarDouble(0.0d, 1.0d);

    /**
     * NaN matches neither comparison, so it gets a new instance.
     */
    public static ComplexScalarDouble valueOf(double real_value)
    {
        if (real_value == 0) {
            // check for -0
            if (1/real_value ==  Double.POSITIVE_INFINITY) {
                return ComplexScalarDouble.ZERO_REAL;
            } else {
                return ComplexScalarDouble.NZERO_REAL;
            }
        } else if (real_value == 1) {
            return ComplexScalarDouble.ONE_REAL;
        } else {
            return new ComplexScalarDouble(real_value);
        }
    }
    
    public static ComplexScalarDouble valueOf(double real_value, double imaginary_value)
    {
        // Only a positive-zero real part can reach the zero or i constants; a -0.0 real part falls
        // through to a new instance.
        if (real_value == 0 && 1/real_value == Double.POSITIVE_INFINITY) {
            if (imaginary_value == 1) {
                return ComplexScalarDouble.I_COMPLEX;
            } else if (imaginary_value == 0 && 1/imaginary_value == Double.POSITIVE_INFINITY) {
                return ComplexScalarDouble.ZERO_COMPLEX;
            }
        }
        // valueOf(1.0, 0.0) returns ONE_COMPLEX, while valueOf(1.0, -0.0) gets a new object, so
        // the sign of the zero is kept.
        if (real_value == 1 && imaginary_value == 0 && 1/imaginary_value == Double.POSITIVE_INFINITY) {
            return ComplexScalarDouble.ONE_COMPLEX;
        }
        return new ComplexScalarDouble(real_value, imaginary_value);
    }
    
    /**
     * This constructor makes a complex scalar from a real scalar
     */
    private ComplexScalarDouble(double real) 
    { 
        // A real instance reports isReal as true, so format writes no imaginary text for it.
        super(true, true);
        fR = real; 
        fI = 0.0d; 
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarDouble(double real, double imaginary)
    {
        // Flagged as not real even when the imaginary part is zero, so format still writes the " +
        // " part and "i".
        super(false, true);
        fR = real;
        fI = imaginary;
    }

    /** {@inheritDoc} */  
    public long longValueReal() { return (long)fR; }

    /** {@inheritDoc} */
    public long longValueImaginary() { return (long)fI; }
    
    /** {@inheritDoc} */
    public double doubleValueReal() { return fR; }

    /** {@inheritDoc} */
    public double doubleValueImaginary() { return fI; }
    
    /**
     * Appends a string-representation of this complex value to the provided <code>StringBuffer</code>,
     * using the provided <code>Format</code>.
     */
    public StringBuffer format(Format format, StringBuffer buffer, FieldPosition pos) 
    {
        // Passing null as the imaginary Number is what makes formatRealAndImaginary stop after the
        // real part.
        return formatRealAndImaginary(new Double(doubleValueReal()), 
                                      isReal() ? null : new Double(doubleValueImaginary()),
                                      format, buffer, pos);
    }
    
}
