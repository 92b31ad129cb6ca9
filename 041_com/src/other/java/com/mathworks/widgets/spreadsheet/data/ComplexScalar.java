package com.mathworks.widgets.spreadsheet.data;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

/**
 * ComplexScalar encapsulates values of complex numeric data type: floating-point
 * (single and double), and signed and unsigned integral. Such values may represent
 * a single real number (zero imaginary part) or full-fledged complex number.
 *
 */
public abstract class ComplexScalar {


    /**
     * Fixed at construction; equals compares both flags, so a real zero and a complex zero with
     * the same parts are unequal.
     */
    private final boolean fIsReal;
    private final boolean fIsSigned;

    protected ComplexScalar(final boolean isReal, final boolean isSigned) {
        fIsReal = isReal;
        fIsSigned = isSigned;
    }

    /**
     * A narrowing cast FROM real part TO byte.
     * 
     * @return The byte value of real part.
     */
    public final byte byteValueReal() {
        // Narrowing goes through the long value, so a floating part is first truncated toward zero
        // and then wraps: 300.7 becomes 300 and then byte 44.
        return (byte) longValueReal();
    }


    /**
     * A narrowing cast FROM imaginary part TO byte.
     * 
     * @return The byte value of imaginary part.
     */
    public final byte byteValueImaginary() {
        return (byte) longValueImaginary();
    }

    
    /**
     * Returns numeric value of real part as double-precision primitive.
     * 
     * @return double value of real part.
     */
    public abstract double doubleValueReal();


    /**
     * Returns numeric value of imaginary part as double-precision primitive.
     * 
     * @return double value of imaginary part.
     */
    public abstract double doubleValueImaginary();


    /**
     * Returns numeric value of real part as single-precision primitive.
     * 
     * @return float value of real part.
     */
    public final float floatValueReal() {
        // Rounds to the nearest float, so long or double parts beyond float precision lose low
        // digits.
        return (float) doubleValueReal();
    }


    /**
     * Returns numeric value of imaginary part as single-precision primitive.
     * 
     * @return float value of imaginary part.
     */
    public final float floatValueImaginary() {
        return (float) doubleValueImaginary();
    }


    /**
     * A narrowing cast FROM real part TO integer.
     * 
     * @return The integral value of real part.
     */
    public final int intValueReal() {
        // For a double part of 3e9 the long is 3000000000, which wraps to int -1294967296.
        return (int) longValueReal();
    }


    /**
     * A narrowing cast FROM imaginary part TO integer.
     * 
     * @return The integral value of imaginary part.
     */
    public final int intValueImaginary() {
        return (int) longValueImaginary();
    }


    /**
     * Returns the real part as a long.
     * 
     * @return The real part truncated to a long.
     */
    public abstract long longValueReal();


    /**
     * Returns the imaginary part as a long.
     * 
     * @return The imaginary part truncated to a long.
     */
    public abstract long longValueImaginary();


    /**
     * A narrowing cast FROM real part TO short.
     * 
     * @return The short value of real part.
     */
    public final short shortValueReal() {
        return (short) longValueReal();
    }


    /**
     * A narrowing cast FROM imaginary part TO short.
     * 
     * @return The short value of imaginary part.
     */
    public final short shortValueImaginary() {
        return (short) longValueImaginary();
    }


    /**
     * @return <code>true</code> if real part only, <code>false</code> otherwise.
     */
    public final boolean isReal() {
        return fIsReal;
    }


    /**
     * @return <code>true</code> if a signed value.
     */
    public final boolean isSigned() {
        return fIsSigned;
    }


    /**
     * @return The value formatted with the default formatter.
     */
    @Override
    public String toString() {
        return (FormatIdentifier.getDefaultInstance().getFormatter().format(this));
    }

    
    /**
     * Equality ignores the concrete class: a signed real byte 5 and a signed real int 5 are equal.
     * Parts are compared by bit pattern, so 0.0 and -0.0 differ and NaN equals NaN.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ComplexScalar)) {
            return false;
        }
        
        final ComplexScalar that = (ComplexScalar) obj;
        
        return this.isReal() == that.isReal()
                && this.isSigned() == that.isSigned()
                && Double.doubleToLongBits(this.doubleValueReal()) == Double.doubleToLongBits(that.doubleValueReal())
                && Double.doubleToLongBits(this.doubleValueImaginary()) == Double.doubleToLongBits(that.doubleValueImaginary());
    }
    
    @Override
    public int hashCode() {
        return ((int) doubleValueReal()) & ((int) doubleValueReal());
    }
}
