/*
 * Stores one or two longs as an immutable ComplexScalar with a signed flag. No primitive can hold
 * the unsigned 64-bit range, so format converts negative stored longs of unsigned instances to
 * BigInteger values offset by 2^64. The valueOf overloads default to signed and return one of ten
 * shared constants for 0, 1 and i; other inputs are allocated. The double getters cast the stored
 * signed long, while the long getters return it as is.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.math.BigInteger;
import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains signed and unsigned real and 'complex/imaginary'
 * long values.
 */
public final class ComplexScalarLong extends ComplexScalar
{

    private final long fR, fI;
    /**
     * Long.MIN_VALUE times -2 is 18446744073709551616 (2^64). It is computed in BigInteger because
     * it is larger than any long.
     */
    private static final BigInteger UNSIGNED_LONG_MAX = 
    	BigInteger.valueOf(Long.MIN_VALUE).multiply(BigInteger.valueOf(-2));
    
    /**
     * Constants come in signed and unsigned sets because equals compares the signed flag.
     */
    private static final ComplexScalarLong ZERO_REAL_SIGNED = new ComplexScalarLong(0L, true);
    private static final ComplexScalarLong ONE_REAL_SIGNED  = new ComplexScalarLong(1L, true);
    private static final ComplexScalarLong ZERO_COMPLEX_SIGNED = new ComplexScalarLong(0L, 0L, true);
    private static final ComplexScalarLong ONE_COMPLEX_SIGNED  = new ComplexScalarLong(1L, 0L, true);
    private static final ComplexScalarLong I_COMPLEX_SIGNED = new ComplexScalarLong(0L, 1L, true);

    private static final ComplexScalarLong ZERO_REAL_UNSIGNED = new ComplexScalarLong(0L, false);
    private static final ComplexScalarLong ONE_REAL_UNSIGNED  = new ComplexScalarLong(1L, false);
    private static final ComplexScalarLong ZERO_COMPLEX_UNSIGNED = new ComplexScalarLong(0L, 0L, false);
    private static final ComplexScalarLong ONE_COMPLEX_UNSIGNED  = new ComplexScalarLong(1L, 0L, false);
    private static final ComplexScalarLong I_COMPLEX_UNSIGNED = new ComplexScalarLong(0L, 1L, false);

    public static ComplexScalarLong valueOf(long real_value)
    {
        // Produces a signed real value.
        return valueOf(real_value, true);
    }

    public static ComplexScalarLong valueOf(long real_value, boolean is_signed)
    {
	// Only 0 and 1 are served from the cache; other values, for example -1 or Long.MAX_VALUE, are
	// allocated.
	if (real_value == 0) {
            return is_signed ? ComplexScalarLong.ZERO_REAL_SIGNED : ComplexScalarLong.ZERO_REAL_UNSIGNED;
	} else if (real_value == 1) {
            return is_signed ? ComplexScalarLong.ONE_REAL_SIGNED : ComplexScalarLong.ONE_REAL_UNSIGNED;
	} else {
            return new ComplexScalarLong(real_value, is_signed);
	}
    }
    
    public static ComplexScalarLong valueOf(long real_value, long imaginary_value)
    {
        // Defaults to signed, matching the one-argument overload.
        return valueOf(real_value, imaginary_value, true);
    }

    public static ComplexScalarLong valueOf(long real_value, long imaginary_value, boolean is_signed)
    {
	// With a zero real part, imaginary 1 gives the i constant and imaginary 0 gives the zero
	// constant; other imaginary values continue below.
	if (real_value == 0) {
	    if (imaginary_value == 1) {
                return is_signed ? ComplexScalarLong.I_COMPLEX_SIGNED : ComplexScalarLong.I_COMPLEX_UNSIGNED;
	    } else if (imaginary_value == 0) {
                return is_signed ? ComplexScalarLong.ZERO_COMPLEX_SIGNED : ComplexScalarLong.ZERO_COMPLEX_UNSIGNED;
	    }
	}
	// Every pair except (0,0), (0,1) and (1,0) gets a new object.
	if (real_value == 1 && imaginary_value == 0) {
            return is_signed ? ComplexScalarLong.ONE_COMPLEX_SIGNED : ComplexScalarLong.ONE_COMPLEX_UNSIGNED;
	}
	return new ComplexScalarLong(real_value, imaginary_value, is_signed);
    }
    
    /**
     * This constructor makes a complex scalar from a real scalar and sign setting
     */
    private ComplexScalarLong(long real, boolean is_signed) 
    { 
        // For a real instance, the imaginary field is 0, and isReal makes format skip it.
        super(true, is_signed);
        fR = real; 
        fI = 0; 
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarLong(long real, long imaginary, boolean is_signed)
    {
        // Complex instances always print an imaginary term, including when it is zero.
        super(false, is_signed);
        fR = real;
        fI = imaginary;
    }

    /** {@inheritDoc} */
    public long longValueReal() { return fR; }

    /** {@inheritDoc} */
    public long longValueImaginary() { return fI; }
    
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
        // These are the raw stored longs; the unsigned reinterpretation happens only in this
        // method.
        long realValue = longValueReal();
        long imagValue = longValueImaginary();
        
        final Number realNum, imagNum;
        // Adding 2^64 gives the unsigned reading; for example, -1 becomes 18446744073709551615 and
        // Long.MIN_VALUE becomes 9223372036854775808.
        if (!isSigned() && realValue <= -1) {
            realNum = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(realValue));
        } else {
            // Signed instances, and non-negative values of unsigned ones, are passed as Long.
            realNum = new Long(realValue);
        }
        
        // A null imaginary Number makes formatRealAndImaginary stop after the real part.
        if (isReal()) {
            imagNum = null;
        } else if (!isSigned() && imagValue <= -1) {
            // The BigInteger result is positive, so its doubleValue is not below zero and the
            // writer uses " + ".
            imagNum = UNSIGNED_LONG_MAX.add(BigInteger.valueOf(imagValue));
        } else {
            imagNum = new Long(imagValue);
        }
                
        return formatRealAndImaginary(realNum, imagNum, format, buffer, pos);
    }
}
