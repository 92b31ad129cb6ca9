package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Default chunk of ByteBuffers for a given Header and some contigious set of Payload ByteBuffers.
 * The invoker of the methods of this class knows whether it is reading or writing, and therefore
 * whether there is additional information contained.
 */
final class DefaultHeaderPayload implements HeaderPayload {

    // ====================
    // Data
    // ====================

    // Buffers
    private ByteBufferHandle                  fHeaderBuf; // All info necessary to construct payload (size info, header object, etc)
    private ByteBufferHandle[]                fPayloadBufs;
    private ByteBufferHandle[]                fAllBufs;
    
    // Flag for all buffers
    private boolean                         fGotAllBufs;


    // ===================================================================== //
    // Methods
    // ===================================================================== //

    /**
     * Create with a header buffer and some number of payload buffers.
     * @param headerBufs
     * @param payloadBufs
     */
    DefaultHeaderPayload( ByteBufferHandle headerBufs, ByteBufferHandle[] payloadBufs ) {
        fHeaderBuf  = headerBufs;
        fPayloadBufs = payloadBufs;

        iBuildAllBufs();
    }

    /** Create with a header buffer - the rest of the information is TBD. */
    DefaultHeaderPayload( ByteBufferHandle headerBufs ) {
        this( headerBufs, new ByteBufferHandle[ 0 ] );
        fAllBufs = null;
        fGotAllBufs = false;
    }

    /**
     * Yield the buffer from this chunk.
     * @return
     */
    public ByteBufferHandle getHeaderMessage() {
        return fHeaderBuf;
    }


    /**
     * For sending, yields true if we've sent all bytes of the header message.
     */
    public boolean isHeaderCompletelyTransmitted() {
        return !fHeaderBuf.get().hasRemaining();
    }


    /**
     * Yield both headers and message parts for sending.
     */
    public ByteBufferHandle[] getAllMessages() {
        assert fGotAllBufs : "Must have all buffers available to return them";
        return fAllBufs;
    }
    
    /**
     * Yield only the payload messages for sending.
     */
    public ByteBufferHandle[] getPayloadMessages() {
        return fPayloadBufs;
    }

    /**
     * Set all of the potential Messages here.
     * @param payloadBufs
     */
    public void setPayloadMessages( ByteBufferHandle[] payloadBufs ) {
        fPayloadBufs = payloadBufs;
        iBuildAllBufs();
    }

    /**
     * Go with whatever we have.
     */
    private void iBuildAllBufs() {
        fAllBufs = new ByteBufferHandle[ 1 + fPayloadBufs.length ];
        fAllBufs[ 0 ] = fHeaderBuf;
        int arrIdx = 1;
        for( ByteBufferHandle payload : fPayloadBufs ) {
            fAllBufs[ arrIdx++ ] = payload;
        }

        fGotAllBufs = true;
    }
    
    /**
     * For sending, yields true if we've completely sent the message buffers.
     */
    public boolean isPayloadCompletelyTransmitted() {
        for( ByteBufferHandle buf : fPayloadBufs ) {
            if( buf.get().hasRemaining() ) {
                PackageInfo.LOGGER.log( DistcompLevel.SIX, "Remaining data for " + buf );
                return false;
            }
        }
        return true;
    }
    
    // Calculate memory usage
    private int getKBytes( BufferType type ) {
        boolean direct = type == BufferType.DIRECT;
        int bytes = 0;
        // Include both header and payload in the sizing for this
        bytes += fHeaderBuf.get().isDirect() == direct ? fHeaderBuf.get().capacity() : 0;
        for( ByteBufferHandle buf : fPayloadBufs ) {
            bytes += buf.get().isDirect() == direct ? buf.get().capacity() : 0;
        }
        return bytes / 1024;
    }
    
    public int heapKBytes() {
        return getKBytes( BufferType.HEAP );
    }
    
    public int directKBytes() {
        return getKBytes( BufferType.DIRECT );
    }

}
