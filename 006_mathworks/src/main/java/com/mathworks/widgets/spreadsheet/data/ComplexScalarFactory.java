package com.mathworks.widgets.spreadsheet.data;

/**
 * Factory for {@link ComplexScalar}.
 */
public final class ComplexScalarFactory {
    /**
     * Holds only static methods; no instances are made.
     */
    private ComplexScalarFactory() {}

    // Creation methods for ComplexScalar of short type.
    
    /**
     * The real scalar of a boxed number, of the matching type (double where the type is not a
     * primitive wrapper).
     */
    public static ComplexScalar valueOf(Number r) {
        if (r instanceof Float) return valueOf(r.floatValue());
        if (r instanceof Long) return valueOf(r.longValue());
        if (r instanceof Integer) return valueOf(r.intValue());
        if (r instanceof Short) return valueOf(r.shortValue());
        if (r instanceof Byte) return valueOf(r.byteValue());
        return valueOf(r.doubleValue());
    }

    /**
     * Create a pure-real and signed number from a <b>short</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarShort valueOf(short r) {
        // The overload is chosen by the static argument type; a plain integer literal selects the
        // int version, so shorts need a cast, e.g. valueOf((short) 1). The result is signed.
        return ComplexScalarShort.valueOf(r);
    }

    /**
     * Create a signed or unsigned pure-real number from a <b>short</b>.
     *
     * @param r real portion
     * @param isSigned when <code>true</code>, the argument is taken as a signed value
     * @return newly-created pure-real number
     */
    public static ComplexScalarShort valueOf(short r, boolean isSigned) {
        // The flag is stored with the value and takes part in equals, so signed and unsigned forms
        // of the same short are not equal.
        return ComplexScalarShort.valueOf(r, isSigned);
    }

    /**
     * Create a signed complex number from a pair of <b>short</b>s.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number
     */
    public static ComplexScalarShort valueOf(short r, short i) {
        return ComplexScalarShort.valueOf(r, i);
    }
    
    /**
     * Create a complex number from a pair of <b>short</b>s.
     *
     * @param r real portion
     * @param i imaginary portion
     * @param isSigned when <code>true</code>, the arguments are taken as signed values
     * @return newly-created complex number
     */
    public static ComplexScalarShort valueOf(short r, short i, boolean isSigned) {
        return ComplexScalarShort.valueOf(r, i, isSigned);
    }

    // Creation methods for ComplexScalar of byte type.
    
    /**
     * Create a pure-real signed number from a <b>byte</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarByte valueOf(byte r) {
        // As with short, a cast such as (byte) 5 is needed to reach this overload.
        return ComplexScalarByte.valueOf(r);
    }

    /**
     * Create a pure-real number from a <b>byte</b>.
     *
     * @param r real portion
     * @param isSigned when <code>true</code>, the argument will be taken as signed; otherwise, unsigned
     * @return newly-created pure-real number
     */
    public static ComplexScalarByte valueOf(byte r, boolean isSigned) {
        // An unsigned byte holding -1 is displayed as 255 by ComplexScalarByte.format.
        return ComplexScalarByte.valueOf(r, isSigned);
    }

    /**
     * Create a signed complex number from a pair of <b>byte</b>s.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number
     */
    public static ComplexScalarByte valueOf(byte r, byte i) {
        return ComplexScalarByte.valueOf(r, i);
    }

    /**
     * Create a complex number from a pair of <b>byte</b>s.
     *
     * @param r real portion
     * @param i imaginary portion
     * @param isSigned when <code>true</code>, the arguments are taken as signed values
     * @return newly-created complex number
     */
    public static ComplexScalarByte valueOf(byte r, byte i, boolean isSigned) {
        return ComplexScalarByte.valueOf(r, i, isSigned);
    }

    // Creation methods for ComplexScalarInteger.
    
    /**
     * Create a pure-real signed number from an argument <b>int</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarInteger valueOf(int r) {
        // A plain integer literal lands here, e.g. valueOf(5), and is signed.
        return ComplexScalarInteger.valueOf(r);
    }

    /**
     * Create a pure-real number from argument <b>int</b>.
     *
     * @param r real portion
     * @param isSigned when <code>true</code>, specifies the argument value is to be taken as signed
     * @return newly-created pure-real number
     */
    public static ComplexScalarInteger valueOf(int r, boolean isSigned) {
        return ComplexScalarInteger.valueOf(r, isSigned);
    }

    /**
     * Create a signed complex number from a pair of integers.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number from a pair of integers
     */
    public static ComplexScalarInteger valueOf(int r, int i) {
        return ComplexScalarInteger.valueOf(r, i);
    }

    /**
     * Create a complex number from a pair of integers.
     *
     * @param r real portion
     * @param i imaginary portion
     * @param isSigned when <code>true</code>, arguments are to be taken in signed manner
     * @return newly-created complex number from a pair of integers
     */
    public static ComplexScalar valueOf(int r, int i, boolean isSigned) {
        // Declared to return ComplexScalar, so a cast is needed to use the result as
        // ComplexScalarInteger.
        return ComplexScalarInteger.valueOf(r, i, isSigned);
    }

    // Creation methods for ComplexScalarLong.
    
    /**
     * Create a pure-real and signed number from a <b>long</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarLong valueOf(long r) {
        // Needs a long-typed argument such as 5L; a plain literal selects the int version.
        return ComplexScalarLong.valueOf(r);
    }

    /**
     * Create a pure-real number from a <b>long</b> in a signed or
     * unsigned fashion.
     *
     * @param r real portion
     * @param isSigned when <code>true</code>, the argument is taken as a signed value
     * @return newly-created pure-real number
     */
    public static ComplexScalarLong valueOf(long r, boolean isSigned) {
        return ComplexScalarLong.valueOf(r, isSigned);
    }

    /**
     * Create a signed complex number from a pair of <b>long</b>s.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number
     */
    public static ComplexScalarLong valueOf(long r, long i) {
        return ComplexScalarLong.valueOf(r, i);
    }

    /**
     * Create a complex number from a pair of <b>long</b>s, preserving
     * signedness.
     *
     * @param r real portion
     * @param i imaginary portion
     * @param isSigned flag to indicate signedness of newly-created number
     * @return newly-created complex number
     */
    public static ComplexScalarLong valueOf(long r, long i, boolean isSigned) {
        return ComplexScalarLong.valueOf(r, i, isSigned);
    }

    // Creation methods for ComplexScalarDouble.
    
    /**
     * Create a pure-real signed number from an argument <b>double</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarDouble valueOf(double r) {
        // There is no isSigned overload: floating values are always signed. An unsuffixed literal
        // such as 1.5 selects this version.
        return ComplexScalarDouble.valueOf(r);
    }

    /**
     * Create a signed complex number from a pair of doubles.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number from a pair of doubles
     */
    public static ComplexScalarDouble valueOf(double r, double i) {
        // Only (0, 1), (0, 0) and (1, 0) come back as shared instances; all others are new.
        return ComplexScalarDouble.valueOf(r, i);
    }

    // Creation methods for ComplexScalarFloat.
    
    /**
     * Create a pure-real signed number from an argument <b>float</b>.
     *
     * @param r real portion
     * @return newly-created pure-real and signed number
     */
    public static ComplexScalarFloat valueOf(float r) {
        // A literal needs the F suffix, e.g. 1.5F, to reach this overload instead of the double
        // one.
        return ComplexScalarFloat.valueOf(r);
    }

    /**
     * Create a signed complex number from a pair of floats.
     *
     * @param r real portion
     * @param i imaginary portion
     * @return newly-created signed complex number from a pair of floats
     */
    public static ComplexScalarFloat valueOf(float r, float i) {
        // Only (0, 1), (0, 0) and (1, 0) come back as shared instances; all others are new.
        return ComplexScalarFloat.valueOf(r, i);
    }
}
