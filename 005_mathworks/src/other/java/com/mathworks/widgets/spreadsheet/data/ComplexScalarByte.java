/*
 * Stores one or two bytes as an immutable ComplexScalar, together with a signed flag. The flag
 * leaves the stored bits alone but decides how format reads them. For unsigned instances, negative
 * stored bytes are shifted up by 256, so they print in the range 0 to 255. The valueOf overloads
 * default to signed and return one of ten shared constants for zero, one and i in either
 * signedness, allocating otherwise. The numeric getters always return the stored signed bytes.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Immutable class that contains signed and unsigned real and 'complex/imaginary'
 * byte values.
 */
public final class ComplexScalarByte extends ComplexScalar
{

    private final byte fR, fI;
    /**
     * Adding this to a negative stored byte gives its unsigned reading; for example, -1 becomes
     * 255 and -128 becomes 128.
     */
    private static final int UNSIGNED_BYTE_MAX = 256;
    
    /**
     * Signed and unsigned constants are kept separate because equals compares the signed flag, so
     * a constant of one signedness can never stand in for the other.
     */
    private static final ComplexScalarByte ZERO_REAL_SIGNED = new ComplexScalarByte((byte)0, true);
    private static final ComplexScalarByte ONE_REAL_SIGNED  = new ComplexScalarByte((byte)1, true);
    private static final ComplexScalarByte ZERO_COMPLEX_SIGNED = new ComplexScalarByte((byte)0, (byte)0, true);
    private static final ComplexScalarByte ONE_COMPLEX_SIGNED  = new ComplexScalarByte((byte)1, (byte)0, true);
    private static final ComplexScalarByte I_COMPLEX_SIGNED = new ComplexScalarByte((byte)0, (byte)1, true);

    private static final ComplexScalarByte ZERO_REAL_UNSIGNED = new ComplexScalarByte((byte)0, false);
    private static final ComplexScalarByte ONE_REAL_UNSIGNED  = new ComplexScalarByte((byte)1, false);
    private static final ComplexScalarByte ZERO_COMPLEX_UNSIGNED = new ComplexScalarByte((byte)0, (byte)0, false);
    private static final ComplexScalarByte ONE_COMPLEX_UNSIGNED  = new ComplexScalarByte((byte)1, (byte)0, false);
    private static final ComplexScalarByte I_COMPLEX_UNSIGNED = new ComplexScalarByte((byte)0, (byte)1, false);

    public static ComplexScalarByte valueOf(byte real_value)
    {
        // The one-argument form always builds a signed value.
        return valueOf(real_value, true);
    }

    public static ComplexScalarByte valueOf(byte real_value, boolean is_signed)
    {
        // Only 0 and 1 are cached; any other byte, including -1 for an unsigned 255, gets a new
        // instance.
        if (real_value == 0) {
            return is_signed ? ComplexScalarByte.ZERO_REAL_SIGNED : ComplexScalarByte.ZERO_REAL_UNSIGNED;
        } else if (real_value == 1) {
            return is_signed ? ComplexScalarByte.ONE_REAL_SIGNED : ComplexScalarByte.ONE_REAL_UNSIGNED;
        } else {
            return new ComplexScalarByte(real_value, is_signed);
        }
    }
    
    public static ComplexScalarByte valueOf(byte real_value, byte imaginary_value)
    {
        // Defaults to signed, like the one-argument overload.
        return valueOf(real_value, imaginary_value, true);
    }

    public static ComplexScalarByte valueOf(byte real_value, byte imaginary_value, boolean is_signed)
    {
        // A zero real part with imaginary 1 maps to the i constant. A zero real part with any
        // other non-zero imaginary part falls through to the checks below.
        if (real_value == 0) {
            if (imaginary_value == 1) {
                return is_signed ? ComplexScalarByte.I_COMPLEX_SIGNED : ComplexScalarByte.I_COMPLEX_UNSIGNED;
            } else if (imaginary_value == 0) {
                return is_signed ? ComplexScalarByte.ZERO_COMPLEX_SIGNED : ComplexScalarByte.ZERO_COMPLEX_UNSIGNED;
            }
        }
        // Any pair other than (0,0), (0,1) and (1,0) is allocated fresh.
        if (real_value == 1 && imaginary_value == 0) {
            return is_signed ? ComplexScalarByte.ONE_COMPLEX_SIGNED : ComplexScalarByte.ONE_COMPLEX_UNSIGNED;
        }
        return new ComplexScalarByte(real_value, imaginary_value, is_signed);
    }
    
    /**
     * This constructor makes a complex scalar from a real scalar
     */
    private ComplexScalarByte(byte real, boolean is_signed)
    {
        // The imaginary field is still set to zero below, but isReal is true, so format ignores
        // it.
        super(true, is_signed);
        fR = real;
        fI = 0;
    }

    /**
     * This constructor makes a complex scalar from a real and imaginary scalar
     */
    private ComplexScalarByte(byte real, byte imaginary, boolean is_signed)
    {
        // A complex instance keeps its imaginary text in format even when that part is zero.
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
        // longValueReal widens fR and byteValueReal narrows it back, so these are the stored bytes
        // unchanged.
        byte realValue = byteValueReal();
        byte imagValue = byteValueImaginary();
        
        final Number realNum;
        // Only negative stored bytes read differently when unsigned. The result is an Integer
        // because 128 to 255 do not fit in a byte.
        if (!isSigned() && realValue <= -1) {
            realNum = new Integer(realValue + UNSIGNED_BYTE_MAX);
        } else {
            // Signed instances, and the non-negative bytes of unsigned ones, are passed as the
            // original byte.
            realNum = new Byte(realValue);
        }
        
        final Number imagNum;
        // Null tells formatRealAndImaginary to write no imaginary text.
        if (isReal()) {
            imagNum = null;
        } else if (!isSigned() && imagValue <= -1) {
            imagNum = new Integer(imagValue + UNSIGNED_BYTE_MAX);
        } else {
            imagNum = new Byte(imagValue);
        }
        
        return formatRealAndImaginary(realNum, imagNum, format, buffer, pos);
    }         
    
}
