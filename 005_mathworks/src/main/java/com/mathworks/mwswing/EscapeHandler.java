package com.mathworks.mwswing;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * A reader that turns a backslash, a 'u' and four hex digits into that character, so hex 0041
 * reads as 'A' (65). Any other backslash passes through.
 */
class EscapeHandler extends FilterReader
{
    private int backslashParity = 1;

    EscapeHandler(StringReader reader)
    {
        super(reader);
    }

    public int read() throws IOException
    {
        int c = in.read();
        if (c != '\\')
        {
            backslashParity = 1;
            return c;
        }
        backslashParity *= -1;
        if (backslashParity == 1) return c;
        
        // One character of look-ahead is marked so that a non-'u' is pushed back and read next.
        in.mark(1);
        c = in.read();
        if (c != 'u')
        {
            in.reset();
            return '\\';
        }

        StringBuffer buf = new StringBuffer();
        // Exactly four characters are taken. End of stream casts -1 to a non-hex character, so a
        // short escape fails parsing and throws IOException.
        buf.append((char) in.read());
        buf.append((char) in.read());
        buf.append((char) in.read());
        buf.append((char) in.read());
        
        String hexString = buf.toString();
        try
        {
            backslashParity = 1;
            return Integer.valueOf(hexString, 16).intValue();
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Bad Unicode escape");
        }
    }
    /**
     * The bulk read copies raw characters from the wrapped reader without escape translation. skip
     * reads through it and needs n to fit an int.
     */
    public int read(char[] cbuf, int offset, int length) throws IOException
    {
        int nchars = 0;
        for (int i = offset; i < offset + length; i++)
        {
            int c = in.read();
            if (c == -1) break;
            cbuf[i] = (char) c;
            nchars++;
        }
        return (nchars == 0 && length > 0) ? -1 : nchars;
    }
    public long skip(long n) throws IOException
    {
        return Math.max(0, read(new char[(int) n]));
    }
}
