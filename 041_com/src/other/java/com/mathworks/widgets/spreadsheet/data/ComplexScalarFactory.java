package com.mathworks.widgets.spreadsheet.data;

/**
 * ComplexScalarFactory creates {@link ComplexScalar} instances for each
 * primitive numeric type.
 *
 */
public final class ComplexScalarFactory {
    
    /**
     * Never instantiated; every member is a static delegate to the matching subclass factory.
     */
    private ComplexScalarFactory() {}

    
    /**
     * @param x is 16 bit integer used for real part.
     * Imaginary part is set to zero.
     * @return Scalar integer in signed 16 bit.
     */
    public static ComplexScalarShort valueOf(final short x) {
        // Overloads are chosen by the static argument type: a literal 5 picks the int overload, so
        // a short needs a (short) cast, and mixed byte and int arguments widen to the int
        // overload.
        return ComplexScalarShort.valueOf(x);
    }


    /**
     * @param x is 16 bit integer used for real part.
     * @param isSigned <code>true</code> if the integer value is signed.
     * Imaginary part is set to zero regardless of signedness setting.
     * @return Scalar integer in 16 bit.
     */
    public static ComplexScalarShort valueOf(final short x, final boolean isSigned) {
        return ComplexScalarShort.valueOf(x, isSigned);
    }


    /**
     * @param x is 16 bit integer used for real part.
     * @param y is 16 bit integer used for imaginary part.
     * @return Complex integer in signed 16 bit.
     */
    public static ComplexScalarShort valueOf(final short x, final short y) {
        return ComplexScalarShort.valueOf(x, y);
    }


    /**
     * @param x is 16 bit integer used for real part.
     * @param y is 16 bit integer used for imaginary part.
     * @param isSigned <code>true</code> if the complex value is signed.
     * @return Complex integer in 16 bit.
     */
    public static ComplexScalarShort valueOf(final short x, final short y, final boolean isSigned) {
        return ComplexScalarShort.valueOf(x, y, isSigned);
    }


    /**
     * @param x is 8 bit integer used for real part.
     * Imaginary part is set to zero.
     * @return Scalar integer in signed 8 bit.
     */
    public static ComplexScalarByte valueOf(final byte x) {
        // Byte overloads default to signed; an unsigned byte needs the isSigned overload, for
        // example valueOf((byte) -1, false), whose formatAsIntegral works with 255.
        return ComplexScalarByte.valueOf(x);
    }


    /**
     * @param x is 8 bit integer used for real part.
     * @param isSigned <code>true</code> if the integer value is signed.
     * Imaginary part is set to zero regardless of signedness setting.
     * @return Scalar integer in 8 bit.
     */
    public static ComplexScalarByte valueOf(final byte x, final boolean isSigned) {
        return ComplexScalarByte.valueOf(x, isSigned);
    }


    /**
     * @param x is 8 bit integer used for real part.
     * @param y is 8 bit integer used for imaginary part.
     * @return Complex integer in signed 8 bit.
     */
    public static ComplexScalarByte valueOf(final byte x, final byte y) {
        return ComplexScalarByte.valueOf(x, y);
    }


    /**
     * @param x is 8 bit integer used for real part.
     * @param y is 8 bit integer used for imaginary part.
     * @param isSigned <code>true</code> if the complex value is signed.
     * @return Complex integer in 8 bit.
     */
    public static ComplexScalarByte valueOf(final byte x, final byte y, final boolean isSigned) {
        return ComplexScalarByte.valueOf(x, y, isSigned);
    }


    /**
     * @param x is 32 bit integer used for real part.
     * Imaginary part is set to zero.
     * @return Scalar integer in signed 32 bit.
     */
    public static ComplexScalarInteger valueOf(final int x) {
        // The single-argument overloads always produce a signed real value with a zero imaginary
        // part.
        return ComplexScalarInteger.valueOf(x);
    }


    /**
     * @param x is 32 bit integer used for real part.
     * @param isSigned <code>true</code> if the integer value is signed.
     * Imaginary part is set to zero regardless of signedness setting.
     * @return Scalar integer in 32 bit.
     */
    public static ComplexScalarInteger valueOf(final int x, final boolean isSigned) {
        return ComplexScalarInteger.valueOf(x, isSigned);
    }


    /**
     * @param x is 32 bit integer used for real part.
     * @param y is 32 bit integer used for imaginary part.
     * @return Complex integer in signed 32 bit.
     */
    public static ComplexScalarInteger valueOf(final int x, final int y) {
        return ComplexScalarInteger.valueOf(x, y);
    }


    /**
     * @param x is 32 bit integer used for real part.
     * @param y is 32 bit integer used for imaginary part.
     * @param isSigned <code>true</code> if the complex value is signed.
     * @return Complex integer in 32 bit.
     */
    public static ComplexScalar valueOf(final int x, final int y, final boolean isSigned) {
        return ComplexScalarInteger.valueOf(x, y, isSigned);
    }


    /**
     * @param x is 64 bit integer used for real part.
     * Imaginary part is set to zero.
     * @return Scalar integer in signed 64 bit.
     */
    public static ComplexScalarLong valueOf(final long x) {
        // A long literal needs the L suffix to reach this overload; 5 alone goes to the int one.
        return ComplexScalarLong.valueOf(x);
    }


    /**
     * @param x is 64 bit integer used for real part.
     * @param isSigned <code>true</code> if the integer value is signed.
     * Imaginary part is set to zero regardless of signedness setting.
     * @return Scalar integer in 64 bit.
     */
    public static ComplexScalarLong valueOf(final long x, final boolean isSigned) {
        return ComplexScalarLong.valueOf(x, isSigned);
    }


    /**
     * @param x is 64 bit integer used for real part.
     * @param y is 64 bit integer used for imaginary part.
     * @return Complex integer in signed 64 bit.
     */
    public static ComplexScalarLong valueOf(final long x, final long y) {
        return ComplexScalarLong.valueOf(x, y);
    }


    /**
     * @param x is 64 bit integer used for real part.
     * @param y is 64 bit integer used for imaginary part.
     * @param isSigned <code>true</code> if the complex value is signed.
     * @return Complex integer in 64 bit.
     */
    public static ComplexScalarLong valueOf(final long x, final long y, final boolean isSigned) {
        return ComplexScalarLong.valueOf(x, y, isSigned);
    }


    /**
     * @param x is double-precision floating point number used for real part.
     * Imaginary part is set to zero.
     * @return Scalar floating number in double precision.
     */
    public static ComplexScalarDouble valueOf(final double x) {
        // 1.0 selects this overload and 1.0f the float one; both resulting real one instances are
        // equal under equals, which ignores the class.
        return ComplexScalarDouble.valueOf(x);
    }


    /**
     * @param x is double-precision floating point number used for real part.
     * @param y is double-precision floating point number used for imaginary part.
     * @return Complex floating number in double precision.
     */
    public static ComplexScalarDouble valueOf(final double x, final double y) {
        return ComplexScalarDouble.valueOf(x, y);
    }


    /**
     * @param x is single-precision floating point number used for real part.
     * Imaginary part is set to zero.
     * @return Scalar floating number in single precision.
     */
    public static ComplexScalarFloat valueOf(final float x) {
        return ComplexScalarFloat.valueOf(x);
    }


    /**
     * @param x is single-precision floating point number used for real part.
     * @param y is single-precision floating point number used for imaginary part.
     * @return Complex floating number in single precision.
     */
    public static ComplexScalarFloat valueOf(final float x, final float y) {
        return ComplexScalarFloat.valueOf(x, y);
    }


    /**
     * @param n Is the number to wrap.
     * @return The matching real scalar, or <code>null</code> for an
     * unsupported {@link Number} type.
     */
    public static ComplexScalar valueOf(final Number n) {
        // Only the six boxed primitive types are matched; they are unrelated final classes, so the
        // order of checks does not affect the result.
        if (n instanceof Double) {
            // Results are always signed and real; unsigned or complex values cannot be requested
            // through a Number.
            return ComplexScalarDouble.valueOf(((Double) n).doubleValue());
        }
        else if (n instanceof Integer) {
            return ComplexScalarInteger.valueOf(((Integer) n).intValue());
        }
        else if (n instanceof Short) {
            return ComplexScalarShort.valueOf(((Short) n).shortValue());
        }
        else if (n instanceof Byte) {
            return ComplexScalarByte.valueOf(((Byte) n).byteValue());
        }
        else if (n instanceof Long) {
            return ComplexScalarLong.valueOf(((Long) n).longValue());
        }
        else if (n instanceof Float) {
            return ComplexScalarFloat.valueOf(((Float) n).floatValue());
        } else {
            // Reached for null and for any other Number subclass, such as BigInteger or
            // AtomicInteger; callers must handle the null result.
            return null;
        }
    }
}
