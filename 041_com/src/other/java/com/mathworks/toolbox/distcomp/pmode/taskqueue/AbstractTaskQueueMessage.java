/*
 * Base for task queue messages that carry evaluation data. The constructor hands the data to a
 * BufferHelper, whose byte buffers can be read out and replaced for transfer. dispose frees
 * whichever buffers are held when it is called. Each message also records the ID of the task it
 * belongs to.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.BufferHelper;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for task queue messages that involve data.
 */
public abstract class AbstractTaskQueueMessage extends MCommand implements BufferTransferrable, TaskQueueMessage {
    
    private static final long serialVersionUID = 1585766380475751344L;
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    private final BufferHelper fBufferHelper;
    private final long fID;

    AbstractTaskQueueMessage(final long aID,
                             final Object aData) {
        fBufferHelper = new BufferHelper(aData);
        fID = aID;
    }

    public ByteBufferHandle[] getByteBuffers() {
        return fBufferHelper.getByteBuffers();
    }

    public void setByteBuffers(final ByteBufferHandle[] someBuffers) {
        fBufferHelper.setByteBuffers(someBuffers);
    }

    Object[] getAllData() {
        return fBufferHelper.getAll();
    }

    public final void dispose() {
        // Only the first call frees the buffers, so this path never frees a handle twice. Later
        // calls free nothing and, with assertions enabled, fail.
        if (fDisposed.compareAndSet(false, true)) {
            for (final ByteBufferHandle handle : getByteBuffers()) {
                handle.free();
            }
        } else {
            assert false : "dispose() called multiple times.";
        }
    }

    public final long getTaskID() {
        return fID;
    }
}
