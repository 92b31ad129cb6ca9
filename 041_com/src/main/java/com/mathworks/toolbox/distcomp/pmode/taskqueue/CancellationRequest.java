/*
 * Carries a request to cancel the evaluation of the task with the given ID, tagged with a sequence
 * number. It holds no data buffers, so disposing it only sets a flag.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to request cancellation of a running evaluation.
 */
public final class CancellationRequest implements TaskQueueRequestMessage {
    
    private static final long serialVersionUID = 4010856600736968741L;

    private final long fTaskID;
    private final long fSequence;
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    
    public CancellationRequest(final long aSequenceNumber, final long aTaskID) {
        fSequence = aSequenceNumber;
        fTaskID = aTaskID;
    }

    public long getTaskID() {
        return fTaskID;
    }

    public void dispose() {
        // Disposal only flips the flag. With assertions enabled, a second call fails the assert.
        final boolean firstDispose = fIsDisposed.compareAndSet(false, true);
        assert firstDispose;
    }

    public long getSequenceNumber() {
        return fSequence;
    }


}
