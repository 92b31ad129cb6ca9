/*
 * Client message asking for cancellation of one task: it holds the task ID and its own sequence
 * number, which are both fixed at construction, and a disposed flag. There are no buffers to
 * release, so disposal only sets that flag.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Message sent by the client to request cancellation of a previously-submitted
 * task.
 */
public final class CancellationRequest implements TaskQueueRequestMessage {
    
    private final long fTaskID;
    
    private final long fSequence;
    
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    
    public CancellationRequest(final long sequence,
                               final long id) {
        fSequence = sequence;
        fTaskID   = id;
    }

    
    public long getTaskID() {
        return fTaskID;
    }

    
    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    
    public void dispose() {
        // compareAndSet succeeds only on the first call, so with assertions enabled a second
        // dispose() fails here, and without them it is silently ignored.
        final boolean userWasSure = fIsDisposed.compareAndSet(false, true);
        assert userWasSure;
    }

    /**
     * {@inheritDoc}
     */
    public long getSequenceNumber() {
        return fSequence;
    }
    
}
