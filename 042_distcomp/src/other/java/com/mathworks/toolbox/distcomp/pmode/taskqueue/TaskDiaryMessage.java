/*
 * Worker-to-client message that carries the diary text produced by one task, tagged with the task
 * ID and the sequence number of the message it answers. Disposal only sets a flag, since the text
 * is held as a plain String rather than in buffers.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The payload of the diary display message.
 */
public final class TaskDiaryMessage implements TaskQueueReturnMessage {

    private final String fText;
    private final long fTaskID;
    
    private final long fSequence;
    
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    TaskDiaryMessage(final long sequence,
                     final long taskID,
                     final String text) {
        fSequence = sequence;
        fTaskID   = taskID;
        fText     = text;
    }
    
    
    @Override
    public String toString() {
        // Reports only the text length and task ID rather than the diary text itself, so fText
        // must be non-null when this is called.
        return "TaskDiaryMessage{" +
                "fText.length()=" + fText.length() +
                ", fTaskID=" + fTaskID +
                '}';
    }

    /**
     * Get the diary contents for the task indicated by {@link #getTaskID()}.
     */
    public String getString() {
        return fText;
    }
    
    public long getTaskID() {
        return fTaskID;
    }

    public boolean isDisposed() {
        return fIsDisposed.get();
    }

    public void dispose() {
        // Only the first call flips the flag; a repeated call trips the assertion when assertions
        // are enabled.
        final boolean userWasSure = fIsDisposed.compareAndSet(false, true);
        assert userWasSure;
    }
    
    /**
     * {@inheritDoc}
     */
    public long getOriginalSequenceNumber() {
        return fSequence;
    }
    
}
