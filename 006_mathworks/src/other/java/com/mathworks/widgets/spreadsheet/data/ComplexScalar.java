package com.mathworks.widgets.spreadsheet.data;

import java.text.FieldPosition;
import java.text.Format;

/**
 * Encapsulation of complex arithmetic.<p>
 *
 * Instances of this class, which is immutable, are created via {@link ComplexScalarFactory}.
 * For simplicity of implementation and functionality, no attempt is made
 * to provide binary arithmetic as, for example, {@link java.math.BigDecimal},
 * which is a means of providing both practical and exact results.<p>
 *
 * @see ComplexScalarFactory ComplexScalarFactory
 */
public abstract class ComplexScalar {
    /**
     * One formatter shared by every instance, used by toString() when no Format is given.
     */
    private static final PolymorphicNumberFormat sDefaultFormat = PolymorphicNumberFormat.getDefaultViewingInstance();
    
    // Indicates whether this instance contains data of signed or unsigned type.
    private final boolean fIsSigned;

    // Indicates whether this instance represents a pure real quantity.
    private final boolean fIsReal;

    // Textual literals used when displaying imaginary portion of non-real instances.
    private static final String PLUS =  " + ";
    private static final String MINUS = " - ";
    private static final String I =     "i";

    /**
     * Realness is fixed here rather than derived from the value, so a complex (1, 0) stays
     * non-real and unequal to a real 1.
     */
    ComplexScalar(boolean isReal, boolean isSigned) {
        fIsReal = isReal;
        fIsSigned = isSigned;
    }

    /**
     * Get the real value in the least-significant byte-width integer
     * form into which it is interpreted.
     *
     * @return real value as integer type of <b>at most</b> one byte
     */
    public final byte byteValueReal() {
        // Keeps only the low 8 bits of the long value, e.g. 300 becomes 44 (300 - 256).
        return (byte)longValueReal();
    }

    /**
     * Get the imaginary value in the least-significant byte-width integer
     * form into which it is interpreted.
     *
     * @return the imaginary value as integer type of <b>at most</b> one byte
     */
    public final byte byteValueImaginary() {
        return (byte)longValueImaginary();
    }

    /**
     * Get the real value in <b>double</b> format.
     *
     * @return the real value as <b>double</b>
     */
    public abstract double doubleValueReal();

    /**
     * Get the imaginary value in <b>double</b> format.
     *
     * @return the imaginary value as <b>double</b>
     */
    public abstract double doubleValueImaginary();

    /**
     * Get the real value in <b>float</b> format.
     *
     * @return the real value as <b>float</b>
     */
    public final float  floatValueReal() {
        // Narrowing the double; magnitudes beyond float range become infinity.
        return (float)doubleValueReal();
    }

    /**
     * Get the imaginary value in <b>float</b> format.
     *
     * @return the imaginary value as <b>float</b>
     */
    public final float  floatValueImaginary() {
        return (float)doubleValueImaginary();
    }

    /**
     * Get the real value in least-significant four-byte integer form
     * into which it is interpreted.
     *
     * @return real value as integer type of <b>at most</b> four bytes
     */
    public final int    intValueReal() {
        // Keeps the low 32 bits of the long value; in the floating subclasses the fraction is
        // already truncated toward zero, so 3.9 gives 3.
        return (int)longValueReal();
    }

    /**
     * Get the imaginary value in least-significant four-byte integer
     * form into which it is interpreted.
     *
     * @return the imaginary value as integer type of <b>at most</b> four bytes
     */
    public final int    intValueImaginary() {
        return (int)longValueImaginary();
    }

    /**
     * Get the real value in the least-significant eight-byte integer
     * form into which it is interpreted.
     *
     * @return real value as integer type of <b>at most</b> eight bytes
     */
    public abstract long   longValueReal();

    /**
     * Get the imaginary value in least-significant eight-byte integer
     * form into which it is interpreted.
     *
     * @return the imaginary value as integer type of <b>at most</b> eight bytes
     */
    public abstract long   longValueImaginary();

    /**
     * Get the real value in least-significant two-byte integer form
     * into which it is interpreted.
     *
     * @return real value as integer type of <b>at most</b> two bytes
     */
    public final short  shortValueReal() {
        // Keeps the low 16 bits, e.g. 70000 becomes 4464 (70000 - 65536).
        return (short)longValueReal();
    }

    /**
     * Get the imaginary value in the least-significant two-byte integer
     * form into which it is interpreted.
     *
     * @return the imaginary value as integer type of <b>at most</b> two bytes
     */
    public final short  shortValueImaginary() {
        return (short)longValueImaginary();
    }

    /**
     * Test if this instance pertains to a real-only quantity. No consideration
     * of specific sign types is made, that is, <code>isReal()</code> is invariant
     * between signed and unsigned encodings.
     *
     * @return <code>true</code> if this instance is interpreted to represent only
     * a real quantity
     */
    public final boolean isReal() {
        return fIsReal;
    }
    
    /**
     * Report whether the real and imaginary portions of this number are treated as signed.
     *
     * @return <code>true</code> if the real and imaginary portions (if any)
     * are treated as signed values
     */
    public final boolean isSigned() {
        return fIsSigned;
    }
    
    /*
     * Get a String representing this complex number. Implementation
     * uses {@link #format} with a formatter returned from
     * {@link PolymorphicNumberFormat#getDefaultViewingInstance()}.
     *
     * @return human-readable string of this number's contents
     */
    @Override
    public String toString() {
        return toString(sDefaultFormat);
    }
    
    /*
     * Get a String representing this complex number. Implementation
     * uses {@link #format} with the supplied argument.
     *
     * @return human-readable string of this number's contents
     */
    public String toString(final Format f) {
        // A new buffer is built on every call, so repeated calls never share output.
        return format(f, new StringBuffer(), new FieldPosition(0)).toString();
    }
    
    /**
     * Appends an appropriate String representation of this number to the supplied
     * StringBuffer, accepting argument for position tagging. For non-real numbers,
     * formatRealAndImaginary in this class is used to present a human-readable
     * String representing such a number.
     *
     * @param f the numeric <code>Format</code> to display this instance
     * @return a StringBuffer representing this number
     */
    public abstract StringBuffer format(final Format f, final StringBuffer buffer, final FieldPosition position);
    
    /**
     * Test for equality with supplied object, which is true if and only if:<br>
     * - object is likewise complex scalar<br>
     * - real and imaginary components are likewise equal<br>
     * - realness and the sign are likewise equal<p>
     *
     * The real and imaginary components are compared using the {@link Double}
     * via <code>Double.doubleToLongBits()</code>.<p>
     *
     * @param o the object reference with which to compare.
     * @return <code>true</code> if the arguments are equivalent
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        
        if (!(o instanceof ComplexScalar)) return false;
        
        final ComplexScalar c = (ComplexScalar)o;
        
        // Realness and signedness both take part, so signed 1 and unsigned 1 differ.
        // doubleToLongBits makes NaN equal to NaN but keeps +0.0 and -0.0 apart.
        return (isReal() == c.isReal() &&
                isSigned() == c.isSigned() &&
                Double.doubleToLongBits(doubleValueReal()) == Double.doubleToLongBits(c.doubleValueReal()) &&
                Double.doubleToLongBits(doubleValueImaginary()) == Double.doubleToLongBits(c.doubleValueImaginary()));
    }
    
    /**
     * <code>hashCode</code> for <code>ComplexScalar</code> is derived from the real portion only.
     *
     * @return hash code value for this object
     */
    @Override
    public int hashCode() {
        // Built from the real part truncated to int, e.g. 2.7 and 2.2 both give 2. Equal instances
        // have identical real bits, hence the same hash.
        return (int)doubleValueReal() & (int)doubleValueReal();
    }
    
    /*
     * Given numeric objects of appropriate types for both real and imaginary portion of
     * a complex number, append (to supplied StringBuffer) a string-representation of number,
     * accepting argument as for <code>Format.format</code>.
     */
    protected static final StringBuffer formatRealAndImaginary(final Number r, final Number i, final Format f, StringBuffer buffer, final FieldPosition position) {
        //  Append formatted real portion to accumulate.
        f.format(r, buffer, position);
        
        // If there is an imaginary portion, append to existing StringBuffer.
        if (i != null && !(f instanceof PlusFormat)) {
            // Reached only for a non-null i and a format that is not a PlusFormat; otherwise the
            // real part is written alone. The value is read as double so the sign test works for
            // any Number type.
            final double i_value = i.doubleValue();
            
            // Supply the appropriate arithmetic operator and, if negative, appropriate sign.
            if (i_value < 0) {
                // A negative imaginary part is written as a subtraction of its magnitude, e.g. (3,
                // -2) yields "3 - 2i"; the magnitude is passed as a Double whatever the original
                // Number type was.
                buffer.append(MINUS);
                
                f.format(new Double(-i_value), buffer, position);
            } else {
                buffer.append(PLUS);
                
                // NaN and -0.0 are not below zero, so they take this branch and follow " + ".
                f.format(i, buffer, position);
            }
            
            // Append imaginary unit designator.
            buffer.append(I);
        }
        
        // The buffer passed in is returned, now extended.
        return buffer;
    }
}
