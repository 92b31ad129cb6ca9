package com.mathworks.activationclient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Modifies the <code>InputStream</code> content to escape the
 * Windows file separator characters.
 * 
 */
class PropertiesFileSeparatorStream extends InputStream {
    /**
     * Properties.load reads a backslash as an escape. This stream doubles each one, so an input of
     * C:\dir reads as C:\\dir, which load turns back into C:\dir.
     */
    private final InputStream in;
    /**
     * Set after a backslash is returned. The next read returns the second backslash before
     * consuming more input.
     */
    private boolean returnAnotherWindowsFileSeparator = false;
    private static final int WINDOWS_FILE_SEPARATOR = '\\';
    
    /**
     * Constructor.
     * @param in The original InputStream.  The content of this InputStream
     * is transformed by the open stream.
     */
    PropertiesFileSeparatorStream(InputStream in) {
        this.in = in;
    }

    /**
     * Reads the next byte of data from the adjusted InputStream.
     * Windows file separator characters are escaped.  If this call
     * reads a Windows file separator character 2 bytes are returned, one
     * for the original call and one for the "escaped character" that
     * is used by <code>Properties</code> eventually.
     * @return The next byte of data, or -1 if the end of the
               stream is reached.
     * @throws IOException
     * @see java.util.Properties#load(InputStream)
     */
    @Override
    public int read() throws IOException {
        if (returnAnotherWindowsFileSeparator) {
            returnAnotherWindowsFileSeparator = false;
            return WINDOWS_FILE_SEPARATOR;
        }
        // -1 at end of stream passes through unchanged. The inherited bulk reads call this method,
        // so they are transformed too.
        return doubleWindowsFileSeparators(in.read());
    }

    /**
     * Closes the original InputStream.
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * Double a Windows file separator.  This is necessary to achieve
     * correct file separator behavior with <code>Properties</code>
     * @param charRead The character to check if it is
     * a Windows file separator.
     * @return The same character as the one read.
     * @see java.util.Properties#load(InputStream)
     */
    private int doubleWindowsFileSeparators(int charRead) {
        if (charRead == WINDOWS_FILE_SEPARATOR) {
            returnAnotherWindowsFileSeparator = true;
        }
        return charRead;
    }
}
