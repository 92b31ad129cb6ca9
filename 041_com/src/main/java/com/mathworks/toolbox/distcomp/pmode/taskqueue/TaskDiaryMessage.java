package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains diary data from the worker.
 * 
 * <p>
 * Incoming parameters modified: None <p>
 * Return values modified: None <p>
 * Class fields modified: None
 */
public final class TaskDiaryMessage implements TaskQueueReturnMessage {

    private static final long serialVersionUID = -5767098149816990490L;
    
    private final String fText;
    private final long fTaskID;
    
    private final long fSequence;
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    TaskDiaryMessage(final long aSequenceNumber, final long aTaskID, final String aText) {
        fSequence = aSequenceNumber;
        fTaskID = aTaskID;
        fText = aText;
    }

    @Override
    public String toString() {
        // Shows only the text length, not the text. A null text would throw here.
        return "TaskDiaryMessage{" + "fText.length()=" + fText.length() + ", fTaskID=" + fTaskID + '}';
    }

    /**
     * Gets the diary text.
     * 
     * @return the diary text
     */
    public String getString() {
        return fText;
    }

    public long getTaskID() {
        return fTaskID;
    }

    /**
     * Nothing to free. dispose only asserts that it runs once.
     */
    public void dispose() {
        final boolean firstDispose = fIsDisposed.compareAndSet(false, true);
        assert firstDispose;
    }

    public long getOriginalSequenceNumber() {
        return fSequence;
    }

}
