package com.mathworks.toolbox.distcomp.spf;

import com.mathworks.toolbox.distcomp.spf.io.BlockedDataOutputStream;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Wrapper for an array of outgoing data which should be sent with an SPF response.
 * Each item will be passed to an {@link OutputStream} in the order provided on
 * construction.
 */
public final class OutputPayload implements StreamSerializable
{
    /**
     * Interface for handling a serialisation exception. Any error that has occurred
     * will be given to the handler to allow it to return a {@link StreamSerializable}
     * instance to write instead of the original data provided.
     */
    public interface SerializeErrorHandler {

        /**
         * Handle any error that occurred and create a {@link StreamSerializable}
         * to let the possible caller know the result. If null is returned no
         * error payload is written.
         *
         * @param error the caught error
         * @return a new {@link StreamSerializable}
         */
        StreamSerializable handle(Throwable error);
    }

    private static final byte SERIALIZATION_VERSION = 0;
    private static final short BLOCK_SIZE = Short.MAX_VALUE;

    private final StreamSerializable[] fData;
    private final SerializeErrorHandler fErrorHandler;

    /**
     * Construct a new OutputPayload to transmit data out with an SPF response.
     *
     * @param data the {@link StreamSerializable} instances to send out
     * @param fatalErrorHandler the error handler
     */
    public OutputPayload(final StreamSerializable[] data, final SerializeErrorHandler fatalErrorHandler)
    {
        assert data != null : "Serializable data cannot be null!";

        fData = data;
        fErrorHandler = fatalErrorHandler;
    }

    @Override
    public long getApproximateSize() {
        long size = 0;
        for (StreamSerializable item : fData) {
            long itemSize = item.getApproximateSize();
            if (itemSize == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            size += itemSize;
        }
        return size;
    }

    @Override
    public void serialize(OutputStream outputStream) throws IOException {

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, SPFService.SPF_FRAME_SIZE);
        DataOutput output = new DataOutputStream(bufferedOutputStream);
        output.writeByte(SERIALIZATION_VERSION);
        output.writeInt(fData.length + 1); // Always offset by 1 to allow space for an error payload

        StreamSerializable fatalError = null;
        for (StreamSerializable data : fData) {
            try (OutputStream dataOutputStream = BlockedDataOutputStream.create(bufferedOutputStream, BLOCK_SIZE)) {
                // During SPF call if the error handler has already returned a fatal error then write no more data
                // But continue to write an empty block for each piece of data to help the deserialisation
                // recognise that not all data was written
                try {
                    if (fatalError == null) {
                        data.serialize(dataOutputStream);
                    }
                } catch (Exception e) {
                    fatalError = fErrorHandler.handle(e);
                }
            }
        }
        // Write out the final error
        try (OutputStream errorStream = BlockedDataOutputStream.create(bufferedOutputStream, BLOCK_SIZE)) {
            if (fatalError != null) {
                fatalError.serialize(errorStream);
            }
        } catch (Exception e) {
            Logger.LOGGER.log(Level.SEVERE, "Failed to write serialisation error", e);
        }
        bufferedOutputStream.flush();
    }
}
