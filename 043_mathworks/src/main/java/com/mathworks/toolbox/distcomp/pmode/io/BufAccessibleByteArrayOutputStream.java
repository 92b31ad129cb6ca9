/*
 * Exposes the stream's internal byte array without the copy that toByteArray makes.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import java.io.ByteArrayOutputStream;

final class BufAccessibleByteArrayOutputStream extends ByteArrayOutputStream
{
    byte[] getBuf()
    {
        // The array can be longer than the written data; only the first size() bytes are valid.
        return this.buf;
    }
}
