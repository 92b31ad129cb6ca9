package com.mathworks.toolbox.distcomp.spf;

import com.mathworks.toolbox.distcomp.spf.io.BlockedDataInputStream;
import com.mathworks.toolbox.distcomp.spf.io.CheckedInputStream;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for an array of incoming data from an SPF call.
 */
public final class InputPayload
{
    private final StreamBackedTransferableData[] fData;

    public static InputPayload deserialize(final InputStream inputStream) throws IOException
    {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, SPFService.SPF_FRAME_SIZE);
        DataInput input = new DataInputStream(bufferedInputStream);

        byte version = input.readByte();
        if(version != 0)
            throw new DeserializeVersionException(version);

        int nItems = input.readInt();
        StreamBackedTransferableData[] data = new StreamBackedTransferableData[nItems];
        BlockedDataInputStream previousDIS = null;
        for(int i = 0; i < nItems; i++)
        {
            BlockedDataInputStream dataInputStream = new BlockedDataInputStream(bufferedInputStream);
            data[i] = previousDIS == null ? new StreamBackedTransferableData(dataInputStream) :
                new StreamBackedTransferableData(new CheckedInputStream(dataInputStream, previousDIS::isFullyRead, "Previous data item has not been read fully"));
            previousDIS = dataInputStream;
        }

        return new InputPayload(data);
    }

    /**
     * Construct a new InputPayload to contain deserialized data transferred from an SPF call.
     * @param data the {@link StreamBackedTransferableData} instances obtained from the stream
     */
    private InputPayload(final StreamBackedTransferableData[] data)
    {
        assert data != null : "Data cannot be null!";
        fData = data;
    }

    /**
     * Get the array of all the data items transferred from this SPF call.
     * @return the data items of this payload.
     */
    public StreamBackedTransferableData[] getData()
    {
        return fData;
    }

    private static class DeserializeVersionException extends RuntimeException
    {
        private DeserializeVersionException(final byte version)
        {
            super("Cannot deserialize InputPayload of unsupported version: " + version);
        }

        private static final long serialVersionUID = 0L;
    }
}
