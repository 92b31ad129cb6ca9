package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Tracks one message's header and payload buffers while they are being sent or received.
 */
interface HeaderPayload {
    
    /**
     * There are three possible states when this is called:
     * 1) have not received a header yet in which case this should return null.
     * 2) have either received or emitted a header but not the complete header, in
     *    which case the caller should know that this only has access to a partial header
     *    (e.g. it will not be able to check the number of payload buffers) and just return what
     *    it has or generate a new full header.
     * 3) have completely received or emitted a header in which case this should return the entire header.
     *
     * Note: this may remove the partial header (e.g. may clear the header byte buffer if header is complete).
     */
    ByteBufferHandle getHeaderMessage();
    
    /**
     * Returns boolean indicating whether a complete header has been transmitted.
     */
    boolean isHeaderCompletelyTransmitted() throws InvalidHeaderDataException;
    
    /**
     * Unlike the header check, this declares no InvalidHeaderDataException, because the payload
     * sizes come from the already-validated header.
     */
    boolean isPayloadCompletelyTransmitted();
    
    /**
     * This should (only) be called once.  Thus it may clear out internal fields.
     * @return byteBufferHandle array including header and payload.
     */
    ByteBufferHandle[] getAllMessages();
    
    ByteBufferHandle[] getPayloadMessages();
    
    /**
     * Replaces the payload buffers. getAllMessages returns these together with the header.
     */
    void setPayloadMessages(ByteBufferHandle[] byteBuffermessages);
    
    /**
     * heapKBytes, directKBytes and totalBytes report sizes for this one message.
     */
    int heapKBytes();
    
    int directKBytes();
    
    long totalBytes();
    
    long getLogID();
}
