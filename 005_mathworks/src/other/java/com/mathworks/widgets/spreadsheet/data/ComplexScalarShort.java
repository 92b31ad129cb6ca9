/*
 * Stores one or two shorts as an immutable ComplexScalar with a signed flag. For unsigned
 * instances, format reads negative stored shorts as values up to 65535 by adding 65536, and passes
 * them as Integer. Signed instances pass the shorts unchanged. The valueOf overloads default to
 * signed and reuse ten shared constants for 0, 1 and i across both signednesses; other values are
 * allocated. The long and double getters return the stored signed short widened, with no unsigned
 * adjustment.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains signed and unsigned real and 'complex/imaginary'
 * short values.
 */
public final class ComplexScalarShort extends ComplexScalar
{

    private final short fR, fI;
    /**
     * 65536 is 2^16; adding it to a negative stored short gives the unsigned reading.
     */
    private final int UNSIGNED_SHORT_MAX = 65536;
       
    /**
     * Separate signed and unsigned constants are needed because equals compares the signed flag as
     * well as the values.
     */
    private static final ComplexScalarShort ZERO_REAL_SIGNED = new ComplexScalarShort((short)0, true);
    private static final ComplexScalarShort ONE_REAL_SIGNED  = new ComplexScalarShort((short)1, true);
    private static final ComplexScalarShort ZERO_COMPLEX_SIGNED = new ComplexScalarShort((short)0, (short)0, true);
    private static final ComplexScalarShort ONE_COMPLEX_SIGNED  = new ComplexScalarShort((short)1, (short)0, true);
    private static final ComplexScalarShort I_COMPLEX_SIGNED = new ComplexScalarShort((short)0, (short)1, true);

    private static final ComplexScalarShort ZERO_REAL_UNSIGNED = new ComplexScalarShort((short)0, false);
    private static final ComplexScalarShort ONE_REAL_UNSIGNED  = new ComplexScalarShort((short)1, false);
    private static final ComplexScalarShort ZERO_COMPLEX_UNSIGNED = new ComplexScalarShort((short)0, (short)0, false);
    private static final ComplexScalarShort ONE_COMPLEX_UNSIGNED  = new ComplexScalarShort((short)1, (short)0, false);
    private static final ComplexScalarShort I_COMPLEX_UNSIGNED = new ComplexScalarShort((short)0, (short)1, false);

    public static ComplexScalarShort valueOf(short real_value)
    {
        // The one-argument form always produces a signed value.
        return valueOf(real_value, true);
    }

    public static ComplexScalarShort valueOf(short real_value, boolean is_signed)
    {
	// Only 0 and 1 are cached; any other short, for example -1 standing for an unsigned 65535, is
	// allocated.
	if (real_value == 0) {
            return is_signed ? ComplexScalarShort.ZERO_REAL_SIGNED : ComplexScalarShort.ZERO_REAL_UNSIGNED;
	} else if (real_value == 1) {
            return is_signed ? ComplexScalarShort.ONE_REAL_SIGNED : ComplexScalarShort.ONE_REAL_UNSIGNED;
	} else {
            return new ComplexScalarShort(real_value, is_signed);
	}
    }
    
    public static ComplexScalarShort valueOf(short real_value, short imaginary_value)
    {
        // Uses the signed default, like the single-value overload.
        return valueOf(real_value, imaginary_value, true);
    }

    public static ComplexScalarShort valueOf(short real_value, short imaginary_value, boolean is_signed)
    {
	// A zero real part selects the i or zero constant when the imaginary part is 1 or 0; otherwise
	// it continues to the general checks.
	if (real_value == 0) {
	    if (imaginary_value == 1) {
                return is_signed ? ComplexScalarShort.I_COMPLEX_SIGNED : ComplexScalarShort.I_COMPLEX_UNSIGNED;
	    } else if (imaginary_value == 0) {
                return is_signed ? ComplexScalarShort.ZERO_COMPLEX_SIGNED : ComplexScalarShort.ZERO_COMPLEX_UNSIGNED;
	    }
	}
	// Anything except (0,0), (0,1) and (1,0) allocates a new instance.
	if (real_value == 1 && imaginary_value == 0) {
            return is_signed ? ComplexScalarShort.ONE_COMPLEX_SIGNED : ComplexScalarShort.ONE_COMPLEX_UNSIGNED;
	}
	return new ComplexScalarShort(real_value, imaginary_value, is_signed);
    }
        
    /**
     * This constructor makes a complex scalar from a real scalar
     */
    private ComplexScalarShort(short real, boolean is_signed) 
    { 
        // The imaginary field is set to 0 below, and format never prints it because isReal is
        // true.
        super(true, is_signed);
        fR = real; 
        fI = 0; 
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarShort(short real, short imaginary, boolean is_signed)
    {
        // Marked not real, so format writes an imaginary term even for a zero imaginary part.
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
        // shortValueReal narrows the widened field back to short, so this is the stored value
        // unchanged.
        short realValue = shortValueReal();
        short imagValue = shortValueImaginary();
        
        final Number realNum;
        // An unsigned negative short is read by adding 65536; for example, -1 becomes 65535 and
        // -32768 becomes 32768. The result is boxed as Integer because it exceeds the short range.
        if (!isSigned() && realValue <= -1) {
            realNum = new Integer(realValue + UNSIGNED_SHORT_MAX);
        } else {
            // Signed instances, and non-negative values of unsigned ones, are passed as Short.
            realNum = new Short(realValue);
        }
        
        final Number imagNum;
        // Null suppresses the imaginary text in formatRealAndImaginary.
        if (isReal()) {
            imagNum = null;
        } else if (!isSigned() && imagValue <= -1) {
            // The shifted imaginary value is non-negative, so the writer always puts " + " before
            // it for unsigned instances.
            imagNum = new Integer(imagValue + UNSIGNED_SHORT_MAX);
        } else {
            imagNum = new Short(imagValue);
        }
        
        return formatRealAndImaginary(realNum, imagNum, format, buffer, pos);
    }    
    
}
