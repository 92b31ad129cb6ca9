package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * <code>EvaluationCompleteMessage</code>
 */
public class EvaluationCompleteMessage
    implements TaskQueueReturnMessage {
    
    /** SerialVersionUID */
    private static final long serialVersionUID = -5388372283403953373L;

    /** The sequence number of the original packet. */
    private long fSequence;

    /** The unique identifier for the task. */
    private long fTaskId;

    /** Creates an instance of <code>EvaluationCompleteMessage</code> */
    EvaluationCompleteMessage(long sequence, long id) {
        fSequence = sequence;
        fTaskId = id;
    }
    
    /**
     * This is the sequence number of the packet this message answers, so the reply can be matched
     * to it.
     */
    public long getOriginalSequenceNumber() {
        return fSequence;
    }
    
    public long getTaskID()
    {
        return fTaskId;
    }
    
    /**
     * This holds no buffers, so disposal has nothing to free.
     */
    public void dispose() {
        // Nothing to dispose of
    }
}
