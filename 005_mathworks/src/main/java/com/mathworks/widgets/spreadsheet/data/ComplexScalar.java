/*
 * Models a number with a real part, an optional imaginary part and a signed flag, for display and
 * comparison. Subclasses supply only the long and double views of each part and a format method,
 * and every narrower getter is derived from those two views by casting. equals compares the two
 * flags and the bit patterns of both double views. toString routes through format with a fresh
 * buffer, and subclasses build their text with formatRealAndImaginary once they have chosen a
 * Number for each part.
 */
package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Defines the interface for objects which contain real and 'complex/imaginary' scalar numbers.
 */
public abstract class ComplexScalar
{
    
    /**
     * Shared by all instances; the no-argument toString formats with it.
     */
    private static final PolymorphicNumberFormat sDefaultFormat = PolymorphicNumberFormat.getDefaultViewingInstance();
    private final boolean fIsSigned;
    private final boolean fIsReal;

    private static final String PLUS = " + ";
    private static final String MINUS = " - ";
    private static final String I = "i";

    /**
     * Package-private, so only classes in this package can subclass; both flags are fixed here and
     * have no setters.
     */
    ComplexScalar(boolean is_real, boolean is_signed) 
    {
        fIsReal = is_real;
        fIsSigned = is_signed;
    }
    
    /**
     * Narrows through the long view, so a double part is truncated first and wide values wrap; for
     * example, a long view of 300 gives (byte)44.
     */
    public final byte byteValueReal()  { return (byte)longValueReal(); }
    
    public final byte byteValueImaginary() { return (byte)longValueImaginary(); }
    
    public abstract double doubleValueReal();
    
    public abstract double doubleValueImaginary();
    
    public final float floatValueReal()  { return (float)doubleValueReal(); }
    
    public final float floatValueImaginary() { return (float)doubleValueImaginary(); }
    
    public final int intValueReal()  { return (int)longValueReal(); }
    
    public final int intValueImaginary() { return (int)longValueImaginary(); }
    
    public abstract long longValueReal();
    
    public abstract long longValueImaginary();
    
    public final short shortValueReal()  { return (short)longValueReal(); }

    public final short shortValueImaginary() { return (short)longValueImaginary(); }
    
    public final boolean isReal() { return fIsReal; } 
    
    public final boolean isSigned() { return fIsSigned; }
    
    public String toString()
    {
        return toString(sDefaultFormat);
    }
    
    public String toString(Format format) 
    {
        // A new buffer and a FieldPosition for field 0 are made on each call, so nothing is shared
        // between calls.
        return format(format, new StringBuffer(), new FieldPosition(0)).toString();
    }
    
    public abstract StringBuffer format(Format format, StringBuffer buffer, FieldPosition pos);
    
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof ComplexScalar)) return false;
        
        ComplexScalar other = (ComplexScalar)obj;
        // Comparing bits makes NaN equal to NaN and makes 0.0 differ from -0.0. Because instanceof
        // accepts any subclass, a float instance and a double instance with the same flags and the
        // same double views compare equal.
        return isReal() == other.isReal() &&
               isSigned() == other.isSigned() &&
               Double.doubleToLongBits(doubleValueReal()) == Double.doubleToLongBits(other.doubleValueReal()) &&
               Double.doubleToLongBits(doubleValueImaginary()) == Double.doubleToLongBits(other.doubleValueImaginary());
    }
    
    public int hashCode()
    {
        return (int)(doubleValueReal()) & (int)(doubleValueReal());
    }
    
    protected static final StringBuffer formatRealAndImaginary(Number real, Number imag, 
                                                               Format format, StringBuffer buffer, 
                                                               FieldPosition pos)
    {
        // The real part is always written first, with the caller's format.
        format.format(real, buffer, pos);
        // A null imaginary part or a PlusFormat leaves only the real text in the buffer.
        if (imag != null && !(format instanceof PlusFormat)) {
            double imaginaryDouble = imag.doubleValue();
            // A negative imaginary part is written as a separator and its magnitude. For example,
            // real 3 and imaginary -2 give the real text, " - ", the text for 2.0, then "i". The
            // value -0.0 is not below zero, so it takes the plus branch.
            if (imaginaryDouble < 0) {
                buffer.append(MINUS);
                // The magnitude is always boxed as a Double here, whatever Number type the caller
                // passed.
                format.format(new Double(-imaginaryDouble), buffer, pos);
            } else {
                buffer.append(PLUS);
                format.format(imag, buffer, pos);
            }
            buffer.append(I);
        }
        return buffer;
    }

}
