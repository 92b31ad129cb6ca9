package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.BufferHelper;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Arrays;

/**
 * AbstractTaskQueueMessage: implementation of some of the shared code that can
 * appear in different types of task-queue messages.
 */
abstract class AbstractTaskQueueMessage extends MCommand implements BufferTransferrable,
                                                                           TaskQueueMessage {
    private static final long     serialVersionUID        = 1585766380475751344L;
    /**
     * A shared empty array is returned on repeat dispose, so those calls free nothing.
     */
    private final static ByteBufferHandle[] EMPTY_BYTE_BUFFER_HANDLES = {};

    /** Should only be called once. Check here to protect against double-frees. */
    private boolean fDisposed = false;
    
    /**
     * The unique ID of the task to which this Message relates. Needs to be set
     * at construction time sothat we don't have a just-sent race condition.
     */
    private final long fID;
    
    /** Helper for buffers in this class. */
    private final BufferHelper fBufferHelper;
    
    /**
     * Constructs an <code>AbstractTaskQueueMessage</code>. 
     *
     * @param id Task ID to compute.  Must be assigned at creation time!
     * @param data The data to buffer.
     */
    AbstractTaskQueueMessage(long id, Object data) {
        // Don't put ByteBuffers or similar directly in this class - use a BufferHelper subclass.
        fBufferHelper = new BufferHelper(data);
        // The ID is final and set here, so it is already valid when the message is sent.
        fID = id;
    }
    
    // See docs in interface.
    public ByteBufferHandle[] getByteBuffers() {
        return fBufferHelper.getByteBuffers();
    }

    /**
     * Duplicate this packet's buffers such that the duplicated versions can be
     * sent elsewhere. Duplicating after dispose is not allowed.
     * 
     * @return Array of BufferHandles that represent duplicates of your own.
     * @throws IllegalStateException if the buffers have already been freed.
     */
    synchronized ByteBufferHandle[] duplicateByteBuffers() {
        // This check and dispose share the monitor, so duplication cannot interleave with marking
        // the buffers freed.
        if (fDisposed) {
            throw new IllegalStateException("Buffers already freed.");
        }
        // Use sneaky method so that we don't send ourself.
        ByteBufferHandle[] buffersToCopy = fBufferHelper.getByteBuffers();
        // The result has the same length as the current buffers, empty if there are none. Each
        // entry is a new duplicate handle.
        ByteBufferHandle[] retVal = new ByteBufferHandle[buffersToCopy.length];
        for (int i = 0; i < retVal.length; ++i) {
            retVal[i] = buffersToCopy[i].duplicate();
        }
        
        return retVal;
    }
    
    // See docs in interface.
    public void setByteBuffers(ByteBufferHandle[] buf) {
        fBufferHelper.setByteBuffers(buf);
    }
    
    Object[] getAllData() {
        return fBufferHelper.getAll();
    }

    /**
     * @return Array of ByteBufferHandles that must be freed as a result of this
     *         call to dispose()
     */
    private synchronized ByteBufferHandle[] getBuffersToFreeForDispose() {
        final ByteBufferHandle[] retVal;
        
        // The flag flips under the lock, so only the first dispose receives the buffers. Later
        // calls get an empty array and log a warning.
        if (!fDisposed) {
            // Only free if not already disposed.
            final ByteBufferHandle[] buffers = getByteBuffers();
            fDisposed = true;
            // A snapshot of the array is taken so freeing can happen after the lock is released.
            retVal = Arrays.copyOf(buffers, buffers.length);
        } else {
            retVal = EMPTY_BYTE_BUFFER_HANDLES;
            Log.LOGGER.warning("Multiple calls to dispose()!");
        }
        
        return retVal;
    }

    @Override
    public final void dispose() {
        // Freeing happens outside the lock. A repeat call frees nothing.
        ByteBufferHandle[] buffers = getBuffersToFreeForDispose();
        for (ByteBufferHandle handle : buffers) {
            handle.free();
        }
    }
    
    @Override
    public final long getTaskID() {
        return fID;
    }
}
