package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Lightweight container for a single Header and some number of Payload ByteBuffers.
 */
interface HeaderPayload {

    // ===================================================================== //
    // Methods
    // ===================================================================== //

    /**
     * Yield the buffer from this chunk.
     * @return
     */
    ByteBufferHandle getHeaderMessage();


    /**
     * For sending, yields true if we've sent all bytes of the header message.
     */
    boolean isHeaderCompletelyTransmitted();


    /**
     * For sending, yields true if we've completely sent the message buffers.
     */
    boolean isPayloadCompletelyTransmitted();

    /**
     * Yield both headers and message parts for sending.
     */
    ByteBufferHandle[] getAllMessages();
    
    /**
     * Yield only the payload messages for sending.
     */
    ByteBufferHandle[] getPayloadMessages();

    /**
     * Set all of the potential Messages here.
     * @param payloadBufs
     */
    void setPayloadMessages( ByteBufferHandle[] payloadBufs );
    
    /**
     * How large are our Heap buffers?
     * @return
     */
    public int heapKBytes();
    /**
     * How large are our Direct buffers?
     * @return
     */
    public int directKBytes();

}
