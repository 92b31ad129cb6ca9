package com.mathworks.mwt.print;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * The EscapeHandler class transforms strings containing Java-style
 * escaped Unicode characters to character type Unicode values. For
 * example, "\u0020" is transformed to the corresponding
 * Unicode value.
 */
class EscapeHandler extends FilterReader 
{
    private int backslashParity = 1;     

    /**
     * Create a new escape handler.
     */
    EscapeHandler(StringReader sr) 
    { 
	super(sr); 
    }

    /**
     * Read a single character.
     * @return The character read, as an integer in the range 
     * 0 to 65535 (0x00-0xffff), or -1 if the end of the stream
     * has been reached
     * @throws IOException If an I/O error occurs
     */
    public int read() 
	throws IOException 
    {
	// Uses a very simple backslash state machine: a backslash
	// followed by 'u' and four hex digits is returned as the
	// translated character value.
	// Example: a backslash, u and the digits 0041 come back from one read as 65. Any other
	// character, including a lone backslash, passes through unchanged.
	int intReadIn = in.read();

	// Not a backslash, nothing to do.
	if (intReadIn != '\\') {
	    backslashParity = 1;
	    return intReadIn;
	}

	// Was this backslash an escape?
	backslashParity *= -1;

	// Yes, escape the character.
	if (backslashParity == 1) {
	    return intReadIn;
	}

	// Peek ahead one, is it a 'u'?
	in.mark(1);
	intReadIn = in.read();

	if (intReadIn != 'u') {
	    // prev char not Unicode escape, replace and return to read
	    in.reset();
	    return '\\';
	}

	// Read ahead 4 characters
	StringBuffer unicodeSB = new StringBuffer();
	// If the stream ends early, -1 is appended as the char 0xFFFF, which is not a hex digit, so
	// parsing fails below.
	unicodeSB.append((char)in.read()); // end of stream is not checked
	unicodeSB.append((char)in.read());
	unicodeSB.append((char)in.read());
	unicodeSB.append((char)in.read());
	String unicode = unicodeSB.toString();

	// Return the character parsed as a hex-value.
	int hex = -1;
	try {
	    hex = Integer.valueOf(unicode, 16).intValue();
	}
	catch (NumberFormatException nfe) {
	    String message = "Bad Unicode escape";
	    // Any non-hex digit in the four surfaces as an IOException, not as a character.
	    throw new IOException(message);
	}
	backslashParity = 1;
	return hex;
    }

    /**
     * Read multiple characters from the underlying reader.
     */
    public int read(char[] cbuf, int off, int len) 
        throws IOException 
    {
	int readcnt = 0;
	for (int i = off; i < off+len; i++) {
	  int intReadIn = in.read();
	  if (intReadIn == -1) {
	    break;
	  }
	  cbuf[i] = (char)intReadIn;
	  readcnt++;
	}
	return (readcnt == 0 && len > 0) ? -1 : readcnt;
    }

    /**
     * Skip multiple characters
     */
    public long skip(long n) 
        throws IOException 
    {
	return Math.max(0, read(new char[(int)n]));
    }
}
