package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lightweight wrapper containing identified data, including any byte buffers, to be
 * transmitted or that was received.
 */
public class DataMessage implements Message, BufferTransferrable {
    // Set once the byte buffers have been freed.
    private final transient AtomicBoolean fDisposed = new AtomicBoolean(false);

    /**
     * fDisposed is transient and is not restored by deserialization. readResolve rebuilds it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds the data and its byte buffers.
     */
    private final BufferHelper fBufferHelper;

    /**
     * Identification tag of the data
     */
    private final String fID;

    @Override
    public ByteBufferHandle[] getByteBuffers() {
        // Returns a copy, so iterating it in dispose is unaffected by a later setByteBuffers.
        return fBufferHelper.getByteBuffers();
    }

    @Override
    public void setByteBuffers(ByteBufferHandle[] byteBuffers) {
        fBufferHelper.setByteBuffers(byteBuffers);
    }

    /**
     * Constructs a message with the given identifier and data.
     */
    public DataMessage(String identifier,
                       Object data) {
        // Handles are split out of the data immediately, so they can be sent apart from the
        // serialized message.
        fBufferHelper = new BufferHelper(data);
        fID = identifier;
    }

    /**
     * Copy constructor sharing the data of the given message.
     */
    private DataMessage(DataMessage toCopy) {
        // Shares the same BufferHelper, so both objects see the same data and handles. The field
        // initializer gives this copy a new, not-disposed flag.
        this.fBufferHelper = toCopy.fBufferHelper;
        this.fID = toCopy.fID;
    }

    /**
     * @return data contained in this message.
     */
    public Object[] getData() {
        return fBufferHelper.getAll();
    }

    /**
     * @return message identifier
     */
    public String getID() {
        return fID;
    }
    
    /**
     * Disposes the underlying buffers. This can be called multiple times by multiple threads
     * but will only free the buffers once.
     */
    public final void dispose() {
        // compareAndSet lets exactly one caller free the buffers, however many threads call this.
        if (fDisposed.compareAndSet(false, true)) {
            // Frees the handles currently held. On a receiving side these are the ones passed to
            // setByteBuffers.
            final ByteBufferHandle[] theBuffers = getByteBuffers();
            for (ByteBufferHandle queryByteBuffer : theBuffers) {
                queryByteBuffer.free();
            }
        }
    }

    /**
     * Returns a copy of this message, recreating the transient disposal flag after
     * deserialization.
     */
    protected Object readResolve() {
        // Deserialization skips field initializers, which leaves the transient fDisposed null.
        // Building a new instance through the constructor gives it a fresh flag.
        return new DataMessage(this);
    }
}
