package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/** Interface for requiring a method to use for sending bufffers separately from stream based messages */
public interface BufferTransferrable {
    /**
     * Buffers sent separately from the stream-encoded part of the message.
     */
    ByteBufferHandle[] getByteBuffers();

    void setByteBuffers(ByteBufferHandle[] byteBuffers);
}
