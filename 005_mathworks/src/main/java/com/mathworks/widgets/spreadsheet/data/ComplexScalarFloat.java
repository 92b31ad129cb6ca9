/*
 * Holds one or two floats as an immutable, always-signed ComplexScalar. It keeps the double
 * version's scheme: cached constants for zero, negative zero, one and i, a real instance from the
 * one-argument valueOf and a complex one from the two-argument form. Parts are widened to double
 * for the double view and truncated to long for the long view. format passes them to the shared
 * writer as Float objects.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains real and 'complex/imaginary' float values.
 */
public final class ComplexScalarFloat extends ComplexScalar
{

    private final float fR, fI;
    
    /**
     * Shared results of valueOf; all fields are final, so one object can serve every caller.
     */
    private static final ComplexScalarFloat ZERO_REAL     = new ComplexScalarFloat(0.0f);
    private static final ComplexScalarFloat NZERO_REAL    = new ComplexScalarFloat(-0.0f);
    private static final ComplexScalarFloat ONE_REAL      = new ComplexScalarFloat(1.0f);
    private static final ComplexScalarFloat ZERO_COMPLEX  = new ComplexScalarFloat(0.0f, 0.0f);
    private static final ComplexScalarFloat ONE_COMPLEX   = new ComplexScalarFloat(1.0f, 0.0f);
    private static final ComplexScalarFloat I_COMPLEX     = new ComplexScalarFloat(0.0f, 1.0f);

    public static ComplexScalarFloat valueOf(float real_value)
    {
	// NaN fails both equality tests and falls through to a new instance.
	if (real_value == 0) {
            // check for -0
	    if (1/real_value ==  Float.POSITIVE_INFINITY) {
		return ComplexScalarFloat.ZERO_REAL;
	    } else {
		return ComplexScalarFloat.NZERO_REAL;
	    }
	} else if (real_value == 1) {
            return ComplexScalarFloat.ONE_REAL;
	} else {
            return new ComplexScalarFloat(real_value);
	}
    }
    
    public static ComplexScalarFloat valueOf(float real_value, float imaginary_value)
    {
	// floatToIntBits returns 0 only for positive zero, because -0.0f has its sign bit set. This is
	// the same zero test as the division check above.
	if (Float.floatToIntBits(real_value) == 0) {
	    if (imaginary_value == 1) {
                return ComplexScalarFloat.I_COMPLEX;
	    } else if (Float.floatToIntBits(imaginary_value) == 0) {
                return ComplexScalarFloat.ZERO_COMPLEX;
	    }
	}
	// valueOf(1f, -0f) gets a new instance rather than ONE_COMPLEX, which keeps the negative zero.
	if (real_value == 1 && Float.floatToIntBits(imaginary_value) == 0) {
            return ComplexScalarFloat.ONE_COMPLEX;
	}
	return new ComplexScalarFloat(real_value, imaginary_value);
    }
        
    /**
     * This constructor makes a complex scalar from a real scalar
     */
    private ComplexScalarFloat(float real) 
    { 
        // The flag is true here, so format omits the imaginary part.
        super(true, true);
        fR = real; 
        fI = 0.0f; 
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarFloat(float real, float imaginary)
    {
        // Not real even when the imaginary part is zero, so "+ 0i"-style text is still written.
        super(false, true);
        fR = real;
        fI = imaginary;
    }

    /** {@inheritDoc} */  
    public long longValueReal() { return (long)fR; }

    /** {@inheritDoc} */
    public long longValueImaginary() { return (long)fI; }
    
    /** {@inheritDoc} */
    public double doubleValueReal() { return (double)fR; }

    /** {@inheritDoc} */
    public double doubleValueImaginary() { return (double)fI; }

    /**
     * Appends a string-representation of this complex value to the provided <code>StringBuffer</code>,
     * using the provided <code>Format</code>.
     */
    public StringBuffer format(Format format, StringBuffer buffer, FieldPosition pos) 
    {
        // Both parts reach the format as Float objects, but a negative imaginary part is re-boxed
        // as a Double by formatRealAndImaginary.
        return formatRealAndImaginary(new Float(floatValueReal()), 
                                      isReal() ? null : new Float(floatValueImaginary()),
                                      format, buffer, pos);
    }
    
}
