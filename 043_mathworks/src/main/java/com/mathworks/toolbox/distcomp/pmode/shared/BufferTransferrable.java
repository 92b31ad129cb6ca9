package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * An object that has data reducible to ByteBuffers and can be reconstituted from them.
 */
public interface BufferTransferrable extends PmodeSerializable {

    /**
     * Return the data for this object as an array of ByteBufferHandles.
     * @return An array of ByteBufferHandles
     */
    ByteBufferHandle[] getByteBuffers();
    
    /**
     * Set the data for this object from the array of ByteBufferHandles.
     * @param byteBuffers An array of BytebufferHandles
     */
    void setByteBuffers(ByteBufferHandle[] byteBuffers);
}
