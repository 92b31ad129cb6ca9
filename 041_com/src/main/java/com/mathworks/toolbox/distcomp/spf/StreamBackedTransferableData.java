package com.mathworks.toolbox.distcomp.spf;

import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.io.IOUtils;

/**
 * A TransferableData instance backed by an InputStream. Useful for SPF transfers
 * where allocating memory within Java is undesirable.
 */
public final class StreamBackedTransferableData implements TransferableData, Serializable
{
    private static final long serialVersionUID = 1L;

    private final InputStream fInputStream;

    /**
     * Construct a new StreamBackedTransferableData instance backed by the given InputStream.
     *
     * @param inputStream the stream to read data from
     */
    public StreamBackedTransferableData(InputStream inputStream)
    {
        fInputStream = inputStream;
    }

    @Override
    public long getNumBytes()
    {
        throw new UnsupportedOperationException("A StreamBackedTransferableData does not know its size");
    }

    @Override
    public InputStream getInputStream()
    {
        return fInputStream;
    }

    public byte[] get() throws IOException
    {
        return IOUtils.toByteArray(fInputStream);
    }
}
