package com.mathworks.widgets.spreadsheet.data;

/**
 * A factory class for generating description objects in a simple fashion. Lengths
 * are passed in on an array (e.g., [1 2 3] = 1 by 2 by 3).
 */
public final class ValueSummaryFactory
{
    /**
     * Private constructor since all methods are static.
     */
    private ValueSummaryFactory() {
    }

    // Basic API
    /**
     * @param b selects the 8-bit integer overload
     * @param length the dimensions
     * @param signed whether the type is signed
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final byte b, final long[] length, final boolean signed, final boolean real)
    {
        // The byte argument only selects this overload. Only the signed flag picks "int8" or
        // "uint8", and empty values print as "[ ]".
        return new ValueSummary((signed ? "int8" : "uint8"), length, real, signed, "[ ]");
    }

    /**
     * @param s selects the 16-bit integer overload
     * @param length the dimensions
     * @param signed whether the type is signed
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final short s, final long[] length, final boolean signed, final boolean real)
    {
        return new ValueSummary((signed  ? "int16" : "uint16"), length, real, signed, "[ ]");
    }

    /**
     * @param i selects the 32-bit integer overload
     * @param length the dimensions
     * @param signed whether the type is signed
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final int i, final long[] length, final boolean signed, final boolean real)
    {
        return new ValueSummary((signed  ? "int32" : "uint32"), length, real, signed, "[ ]");
    }

    /**
     * @param l selects the 64-bit integer overload
     * @param length the dimensions
     * @param signed whether the type is signed
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final long l, final long[] length, final boolean signed, final boolean real)
    {
        return new ValueSummary((signed  ? "int64" : "uint64"), length, real, signed, "[ ]");
    }

    /**
     * @param f selects the single precision overload
     * @param length the dimensions
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final float f, final long[] length, final boolean signed, final boolean real)
    {
        // The signed argument is ignored, and single is always reported as signed.
        return new ValueSummary("single", length, real, true, "[ ]");
    }

    /**
     * @param d selects the double precision overload
     * @param length the dimensions
     * @param real whether the value is real
     * @return The description information
     */
    public static ValueSummary getInstance(final double d, final long[] length, final boolean signed, final boolean real)
    {
        // The signed argument is ignored, and double is always reported as signed.
        return new ValueSummary("double", length, real, true, "[ ]");
    }

    /**
     * Generates a summary.
     * @param valueType the MATLAB class name
     * @param dim the dimensions
     * @return The description information
     */
    public static ValueSummary getInstance(final String valueType, final long[] dim)
    {
        // "char" is routed to the string summary, so an empty char value prints as "''".
        if ("char".equals(valueType)) {
            return ValueSummaryFactory.getStringInstance(dim);
        } else {
            // Other class names get no special empty text and are reported as real and signed.
            return new ValueSummary(valueType, dim);
        }
    }

    /**
     * Generates a string summary.
     * @param dim the dimensions
     * @return The description information
     */
    public static ValueSummary getStringInstance(final long[] dim)
    {
        // An empty char array is shown as "''" rather than its size.
        return new ValueSummary("char", dim, "''");
    }
}
