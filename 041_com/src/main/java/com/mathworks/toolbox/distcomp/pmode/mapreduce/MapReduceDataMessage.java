package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Carries byte buffer handles to a map-reduce sink. fChannels is transient, so after
 * deserialization it stays null until setByteBuffers fills it.
 */
public class MapReduceDataMessage implements MapReduceMessage, BufferTransferrable {
    private transient ByteBufferHandle[] fChannels;
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    // Create a map message that contains a list of byte buffers to pass to the client
    public MapReduceDataMessage(final ByteBufferHandle... bufs) {
        // Each handle is duplicated, so callers can change their own handle later without changing
        // this message. A null element in bufs throws here.
        fChannels = new ByteBufferHandle[bufs.length];
        // We must make our own copy of the buffers so the users of this call can't amend them later
        for (int i=0; i<bufs.length; ++i) {
            fChannels[i] = bufs[i].duplicate();
        }
    }
    
    public void dispatch(final Sink sink, final Instance source, final CommunicationGroup comms) {
        if( sink != null ) {
            // The sink gets a copy of the array, so it cannot replace entries in fChannels. The
            // handles themselves are shared with this message.
            sink.add(Arrays.copyOf(fChannels, fChannels.length));
        }
    }
    
    public ByteBufferHandle[] getByteBuffers() {
        return Arrays.copyOf(fChannels, fChannels.length);
    }

    /**
     * May be called at most once, and only while fChannels is still null. The array is copied, but
     * its handles are kept as given.
     */
    public void setByteBuffers(final ByteBufferHandle[] newChannels) {
        assert fChannels == null : "setByteBuffers(ByteBufferHandle[] called multiple times)";
        fChannels = Arrays.copyOf(newChannels, newChannels.length);
    }
    
    @Override
    public void dispose() {
        // Only the first call frees the buffers, even when two threads race. Any later call only
        // trips the assertion.
        if( fIsDisposed.compareAndSet(false, true) ) {
            // Notify all ByteBuffers that they must stop using their native memory - they may have
            // been sitting on the queue for a long time without ever having been used or garbage
            // collected. It is OK to iterate over the buffers directly because no-one else 
            // is using them (the buffers have been transferred and will not be used again).
            for( ByteBufferHandle buffer : fChannels ) {
                buffer.free();
            }
        } else {
            assert false : "dispose() called multiple times.";
        }
    }
}
