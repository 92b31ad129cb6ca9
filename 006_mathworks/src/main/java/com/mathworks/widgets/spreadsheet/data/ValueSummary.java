/*
 * Holds a value's class name, dimension lengths, signedness, realness and an optional text for
 * empty values, and renders them as a short summary string. The shorter constructors chain to the
 * five-argument one, defaulting real and signed to true and the empty text to null. The
 * five-argument constructor checks the lengths before storing anything. toString prints the empty
 * text when any length is zero and that text is set; otherwise it prints a bracketed size and
 * class.
 */
package com.mathworks.widgets.spreadsheet.data;

/**
 * A class for generating descriptions of various values.
 */
public class ValueSummary
{
    private final long[] fLengths;
    private final boolean fIsSigned;
    private final boolean fIsReal;
    private final String fClazz;
    /**
     * Text shown instead of the size when a dimension is zero; null makes empty values use the
     * normal size form.
     */
    private String fSpecialEmpty;

    private static final String INITIAL_STRING = "<";
    private static final String TERMINAL_STRING = ">";

    ValueSummary(final String clazz, final long[] length)
    {
        this(clazz, length, true);
    }

    ValueSummary(final String clazz, final long[] length, final boolean real)
    {
        this(clazz, length, real, true, null);
    }

    ValueSummary(final String clazz, final long[] length, final String specialEmpty)
    {
        this(clazz, length, true, true, specialEmpty);
    }

    ValueSummary(final String clazz, final long[] length, final boolean real, final boolean signed, final String specialEmpty)
    {
        checkLengths(length);
        // The caller's array is stored and returned by getLengths as the same reference, so later
        // changes to it alter toString output.
        fLengths = length;
        fIsSigned = signed;
        fIsReal = real;
        fClazz = clazz;
        fSpecialEmpty = specialEmpty;
    }

    public final boolean isReal()
    {
        return fIsReal;
    }

    public final boolean isSigned()
    {
        return fIsSigned;
    }

    public final long[] getLengths()
    {
        return fLengths;
    }

    /**
     * @return A textual presentation of the value summary. This is generally not sufficient to
     * know whether or not the value is complex or integer.
     */
    @Override
    public final String toString()
    {
        final StringBuffer buf = new StringBuffer();
        // Empty values may use a special text
        final long[] lengths = getLengths();
        boolean hasZero = false;
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] == 0) {
                hasZero = true;
                break;
            }
        }
        
        if (hasZero && fSpecialEmpty != null) {
            buf.append(fSpecialEmpty);
        } else {
            buf.append(INITIAL_STRING);
            // Beyond three dimensions only the count is shown: {2,3,4,5} with class double gives
            // "<4-D double>", while {2,3} gives "<2x3 double>". Reading lengths[1] relies on
            // checkLengths requiring two entries.
            if (lengths.length > 3) {
                buf.append(lengths.length);
                buf.append("-D");
            } else {
                buf.append(lengths[0]);
                buf.append('x');
                buf.append(lengths[1]);
                if (lengths.length > 2) {
                    buf.append('x');
                    buf.append(lengths[2]);
                }
            }
            buf.append(' ').append(fClazz);
            buf.append(TERMINAL_STRING);
        }
        return buf.toString();
    }

    /**
     * @return The MATLAB class name of the value.
     */
    public final String getMatlabClass()
    {
        return fClazz;
    }

    /**
     * Rejects null or fewer than two lengths, so every instance can print at least "AxB".
     */
    private static void checkLengths(final long[] argLength) {
        if (argLength == null || argLength.length < 2) {
            throw new IllegalArgumentException("Length must be an array with two or more arguments.");
        }
    }
}
