/*
 * Holds one outgoing or incoming message as a header buffer followed by payload buffers, and keeps
 * a combined array with the header first for callers that handle every buffer at once. The
 * combined array is rebuilt whenever the payload is replaced. The header-only constructor leaves
 * it unavailable until setPayloadMessages is called. Transmission checks look at the remaining
 * bytes, and the size methods total buffer capacities in kilobytes, split by heap or direct kind.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.SIX;
import static com.mathworks.toolbox.distcomp.pmode.io.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Contains a header buffer and a set of ByteBufferHandles that compose the payload.
 */
final class DefaultHeaderPayload implements HeaderPayload {
    private ByteBufferHandle fHeaderBuf;
    private ByteBufferHandle[] fPayloadBufs;

    /** Contains all the elements of fPayloadBufs, prepended with fHeaderBuf. */
    private ByteBufferHandle[] fAllBufs;
    private boolean fGotAllBufs;


    DefaultHeaderPayload(final ByteBufferHandle headerBuffer,
                         final ByteBufferHandle[] payloadBuffers) {
        fHeaderBuf = headerBuffer;
        fPayloadBufs = payloadBuffers;

        iBuildAllBufs();
    }

    /**
     * The payload does not have buffers available
     */
    DefaultHeaderPayload(final ByteBufferHandle headerBuffer) {
        this(headerBuffer, new ByteBufferHandle[0] );
        // The chained constructor already built a header-only combined array; these lines drop it,
        // so getAllMessages fails its assertion until a payload is set.
        fAllBufs = null;
        fGotAllBufs = false;
    }

    @Override
    public ByteBufferHandle getHeaderMessage() {
        return fHeaderBuf;
    }

    @Override
    public boolean isHeaderCompletelyTransmitted() {
        // The header counts as sent once its buffer's position has reached its limit.
        return ! fHeaderBuf.get().hasRemaining();
    }

    @Override
    public ByteBufferHandle[] getAllMessages() {
        assert fGotAllBufs : "Must have all buffers available to return them";
        return fAllBufs;
    }

    @Override
    public ByteBufferHandle[] getPayloadMessages() {
        return fPayloadBufs;
    }

    @Override
    public void setPayloadMessages( final ByteBufferHandle[] payloadBuffers ) {
        fPayloadBufs = payloadBuffers;
        iBuildAllBufs();
    }

    private void iBuildAllBufs() {
        // The header takes slot 0; for example, two payload buffers give an array of length 3.
        fAllBufs = new ByteBufferHandle[1 + fPayloadBufs.length];
        fAllBufs[0] = fHeaderBuf;
        int i = 1;
        for( ByteBufferHandle buf : fPayloadBufs ) {
            fAllBufs[i++] = buf;
        }
        fGotAllBufs = true;
    }

    @Override
    public boolean isPayloadCompletelyTransmitted() {
        // Only payload buffers are checked, and the loop stops at the first one with bytes left.
        for( ByteBufferHandle b : fPayloadBufs ) {
            if( b.get().hasRemaining() ) {
                LOGGER.log( SIX, "Remaining data for " + b );
                return false;
            }
        }
        return true;
    }

    /**
     * Each capacity is divided by 1024 before summing, so a 1500-byte header and a 600-byte
     * payload give 1 + 0 = 1, not 2.
     */
    private int getKBytes( BufferType bufType ) {
        long kBytes = 0;
        final boolean forDirect = bufType == BufferType.DIRECT;

        kBytes += ( (fHeaderBuf.get().isDirect() == forDirect) ?
                fHeaderBuf.get().capacity() : 0 )
                / 1024;
        for( ByteBufferHandle buf : fPayloadBufs ) {
            kBytes += ( (buf.get().isDirect() == forDirect) ?
                    buf.get().capacity() : 0 )
                    / 1024;
        }
        // The total is summed in a long, so with assertions on an overflow is caught before the
        // narrowing cast.
        assert kBytes <= Integer.MAX_VALUE;

        return (int)kBytes;
    }

    @Override
    public int heapKBytes() {
        return getKBytes( BufferType.HEAP );
    }

    @Override
    public int directKBytes() {
        return getKBytes( BufferType.DIRECT );
    }
}
