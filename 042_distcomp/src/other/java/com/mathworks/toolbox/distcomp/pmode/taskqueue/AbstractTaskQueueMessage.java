package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.BufferHelper;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract superclass for task queue messages that carry a payload in byte
 * buffers.
 */
public abstract class AbstractTaskQueueMessage extends MCommand
                                               implements BufferTransferrable,
                                                          TaskQueueMessage
{
    
    /** Set once this message has been disposed. */
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    
    /** Object that handles all interaction with the byte buffers. */
    private final BufferHelper fBufferHelper;
    
    /** Cached value indicating which task this message was sent on behalf of. */
    private final long fID;
    
    /**
     * Create a new message targeted at a given ID.
     */
    AbstractTaskQueueMessage(final long ID,
                             final Object payload) {
        // The payload is handed to BufferHelper at once. Its byte buffers are what getByteBuffers
        // exposes and what dispose later frees.
        fBufferHelper = new BufferHelper(payload);
        fID = ID;
    }
    
    /**
     * {@inheritDoc}
     */
    public ByteBufferHandle[] getByteBuffers() {
        return fBufferHelper.getByteBuffers();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setByteBuffers(final ByteBufferHandle[] handles) {
        fBufferHelper.setByteBuffers(handles);
    }
    
    /**
     * Be very careful if you call this.
     * @return all the payload data.
     */
    Object[] getAllData() {
        // This returns the payload as the buffer helper rebuilds it from the buffers. It is not
        // necessarily the object passed to the constructor.
        return fBufferHelper.getAll();
    }
    
    /**
     * Free the buffers of this message; must be called only once.
     */
    public final void dispose() {
        // compareAndSet lets exactly one caller free the buffers, even when calls race across
        // threads. A later call frees nothing and fails the assertion only when assertions are
        // enabled.
        if (fDisposed.compareAndSet(false, true)) {
            /* Things to release: buffers. */
            final ByteBufferHandle[] buffers = getByteBuffers();
            for (final ByteBufferHandle buffer : buffers) {
                buffer.free();
            }
        } else {
            assert false : "dispose() called multiple times.";
        }
    }
    
    public final boolean isDisposed() {
        return fDisposed.get();
    }


    /**
     * The task ID is fixed at construction and is the same for every message sent on behalf of one
     * task.
     */
    public final long getTaskID() {
        return fID;
    }

}
