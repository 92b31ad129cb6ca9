/*
 * Collects bytes written through the standard OutputStream API into one ByteBufferItem, which
 * callers fetch with getByteBufferItem once writing is done. Every write path ends in putData on a
 * whole array.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This class is a simple OutputStream extracting the values to store in a ByteBufferItem
 */
public class ByteBufferOutputStream extends OutputStream
{
    private final ByteBufferItem fByteBufferItem;
    
    public ByteBufferOutputStream(final long dataSize)
    {
        fByteBufferItem = new ByteBufferItem(dataSize);
    }

    @Override
    public void write(final byte[] buffer) throws IOException
    {
        fByteBufferItem.putData(buffer);
    }

    @Override
    public void write(final int data) throws IOException
    {
        // With assertions enabled this single-byte path fails at once; without them the byte is
        // wrapped in a one-element array and passed on.
        assert false : "This method is not supposed to be used when using the ByteBufferOutputStream";
        write(new byte[]{(byte)data});
    }

    @Override
    public void write(byte[] buffer, int off, int length) throws IOException {
        // Copies just the requested slice into a new array because putData takes a whole array;
        // for example, off 2 and length 3 copies indices 2 to 4.
        write(Arrays.copyOfRange(buffer, off, off + length));
    }

    public ByteBufferItem getByteBufferItem()
    {
        return fByteBufferItem;
    }
}
