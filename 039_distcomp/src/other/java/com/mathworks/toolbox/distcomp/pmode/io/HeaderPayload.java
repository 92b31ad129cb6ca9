/*
 * Models one message as a header buffer plus payload buffers, reporting whether each part is fully
 * transmitted and its heap KB, direct KB and total bytes.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

interface HeaderPayload {
    
    ByteBufferHandle getHeaderMessage();
    
    boolean isHeaderCompletelyTransmitted();
    
    boolean isPayloadCompletelyTransmitted();
    
    ByteBufferHandle[] getAllMessages();
    
    ByteBufferHandle[] getPayloadMessages();
            
    void setPayloadMessages(ByteBufferHandle[] payloads);
    
    int heapKBytes();

    int directKBytes();
    
    long totalBytes();
}
