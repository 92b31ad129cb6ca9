/*
 * Stores one or two ints as an immutable ComplexScalar with a signed flag. The flag changes only
 * how format renders the parts: for unsigned instances, negative stored ints are read as their
 * 32-bit unsigned value and passed as Long. The valueOf overloads default to signed and return
 * shared constants for 0, 1 and i in both signednesses; other inputs are allocated. The long and
 * double getters widen the stored signed ints without any unsigned adjustment.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains signed and unsigned real and 'complex/imaginary'
 * int values.
 */
public final class ComplexScalarInteger extends ComplexScalar
{

    private final int fR, fI;
    /**
     * This is 4294967296 (2^32). The L suffix makes the sum a long, so it does not wrap to 0 as
     * int arithmetic would.
     */
    private static final long UNSIGNED_INTEGER_MAX = 0xFFFFFFFFL + 1;
    
    /**
     * Each constant exists in a signed and an unsigned form, because equals checks the signed flag
     * along with the values.
     */
    private static final ComplexScalarInteger ZERO_REAL_SIGNED = new ComplexScalarInteger(0, true);
    private static final ComplexScalarInteger ONE_REAL_SIGNED  = new ComplexScalarInteger(1, true);
    private static final ComplexScalarInteger ZERO_COMPLEX_SIGNED = new ComplexScalarInteger(0, 0, true);
    private static final ComplexScalarInteger ONE_COMPLEX_SIGNED  = new ComplexScalarInteger(1, 0, true);
    private static final ComplexScalarInteger I_COMPLEX_SIGNED = new ComplexScalarInteger(0, 1, true);

    private static final ComplexScalarInteger ZERO_REAL_UNSIGNED = new ComplexScalarInteger(0, false);
    private static final ComplexScalarInteger ONE_REAL_UNSIGNED  = new ComplexScalarInteger(1, false);
    private static final ComplexScalarInteger ZERO_COMPLEX_UNSIGNED = new ComplexScalarInteger(0, 0, false);
    private static final ComplexScalarInteger ONE_COMPLEX_UNSIGNED  = new ComplexScalarInteger(1, 0, false);
    private static final ComplexScalarInteger I_COMPLEX_UNSIGNED = new ComplexScalarInteger(0, 1, false);

    public static ComplexScalarInteger valueOf(int real_value)
    {
        // Delegates with the signed flag set, so these results share the signed constants.
        return valueOf(real_value, true);
    }

    public static ComplexScalarInteger valueOf(int real_value, boolean is_signed)
    {
	// Only 0 and 1 have cached instances; every other int, for example 42 or -1, is new.
	if (real_value == 0) {
            return is_signed ? ComplexScalarInteger.ZERO_REAL_SIGNED : ComplexScalarInteger.ZERO_REAL_UNSIGNED;
	} else if (real_value == 1) {
            return is_signed ? ComplexScalarInteger.ONE_REAL_SIGNED : ComplexScalarInteger.ONE_REAL_UNSIGNED;
	} else {
            return new ComplexScalarInteger(real_value, is_signed);
	}
    }
    
    public static ComplexScalarInteger valueOf(int real_value, int imaginary_value)
    {
        // The signed default here matches the one-argument overload.
        return valueOf(real_value, imaginary_value, true);
    }

    public static ComplexScalarInteger valueOf(int real_value, int imaginary_value, boolean is_signed)
    {
	// A real part of zero picks between the i constant and the zero constant. A zero real part
	// with any other imaginary value continues to the general case.
	if (real_value == 0) {
	    if (imaginary_value == 1) {
                return is_signed ? ComplexScalarInteger.I_COMPLEX_SIGNED : ComplexScalarInteger.I_COMPLEX_UNSIGNED;
	    } else if (imaginary_value == 0) {
                return is_signed ? ComplexScalarInteger.ZERO_COMPLEX_SIGNED : ComplexScalarInteger.ZERO_COMPLEX_UNSIGNED;
	    }
	}
	// Pairs outside (0,0), (0,1) and (1,0) always allocate.
	if (real_value == 1 && imaginary_value == 0) {
            return is_signed ? ComplexScalarInteger.ONE_COMPLEX_SIGNED : ComplexScalarInteger.ONE_COMPLEX_UNSIGNED;
	}
	return new ComplexScalarInteger(real_value, imaginary_value, is_signed);
    }
    
    /**
     * This constructor makes a complex scalar from a real scalar
     */
    private ComplexScalarInteger(int real, boolean is_signed) 
    { 
        // A real instance still stores 0 as its imaginary part, but format ignores it because
        // isReal is true.
        super(true, is_signed);
        fR = real; 
        fI = 0; 
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarInteger(int real, int imaginary, boolean is_signed)
    {
        // A complex instance keeps its " + ...i" text even when the imaginary part is zero.
        super(false, is_signed);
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
        // intValueReal narrows the widened field back to int, which leaves the stored value
        // unchanged.
        int realValue = intValueReal();
        int imagValue = intValueImaginary();
        
        final Number realNum, imagNum;
        // The long sum turns a negative stored int into its unsigned reading; for example, -1
        // becomes 4294967295 and Integer.MIN_VALUE becomes 2147483648.
        if (!isSigned() && realValue <= -1) {
            realNum = (Number)(new Long(UNSIGNED_INTEGER_MAX + realValue));
        } else {
            // Non-negative or signed values are formatted as a plain Integer.
            realNum = (Number)(new Integer(realValue));
        }
        
        // Null here suppresses the imaginary text entirely.
        if (isReal()) {
            imagNum = null;
        } else if (!isSigned() && imagValue <= -1) {
            // The same 2^32 shift applies to the imaginary part, and the result is never negative,
            // so the writer takes its plus branch.
            imagNum = (Number)(new Long(UNSIGNED_INTEGER_MAX + imagValue));
        } else {
            imagNum = (Number)(new Integer(imagValue));
        }
        
        return formatRealAndImaginary(realNum, imagNum, format, buffer, pos);
    }
}
