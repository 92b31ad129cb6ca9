package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * Final message corresponding to a certain interval, sent from a worker to the ParforController to
 * indicate that it has finished an interval.
 */
public class ParforIntervalResultMessage extends AbstractParforMessage implements FinalReturnMessage {
    private static final long serialVersionUID = -7373871084846356955L;
    
    // The tag identifies the particular interval at issue
    private final int fTag;
    // Whether the IntervalCompleteMessage was sent for this interval
    private final boolean fWasCompleteMessageSent;
    // nlhs
    private final int fNlhs;
    // The exception or null if there was no exception
    private final Exception fExceptionOrNull; 
    // The original sequence number
    private final long fOriginalSequence;
    
    /**
     * The result goes to the superclass and is read back by getResult through getAllData. A null
     * exceptionOrNull means the interval succeeded.
     */
    public ParforIntervalResultMessage(long sequenceNumber, int tag, boolean wasCompleteMessageSent, int nlhs, Object result, Exception exceptionOrNull,
                                       long originalSequence) {
        super(sequenceNumber, result);
        fTag = tag;
        fWasCompleteMessageSent = wasCompleteMessageSent;
        fNlhs = nlhs;
        fExceptionOrNull = exceptionOrNull;
        fOriginalSequence = originalSequence;
    }
    /**
     * Was the IntervalCompleteMessage sent for this interval?
     */
    boolean wasIntervalCompleteMessageSent() {
        return fWasCompleteMessageSent;
    }
    boolean isSuccess() {
        // Success depends only on the exception being null. A non-null result paired with an
        // exception still counts as a failure.
        return fExceptionOrNull == null;
    }
    Object getResult() {
        return getAllData();
    }
    int getNlhs() {
        return fNlhs;
    }
    Exception getException() {
        return fExceptionOrNull;
    }
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage#getOriginalSequenceNumber()
     */
    @Override
    public long getOriginalSequenceNumber() {
        return fOriginalSequence;
    }
    
    @Override
    public String toString() {
        // Leaves out the result payload and the exception text, and reports only whether an
        // exception is present.
        return "ParforIntervalResultMessage[fParforId=" + getParforID() + ", fTag=" + fTag + ", fExceptionOrNull is null? " +
                (fExceptionOrNull == null) + "]";
    }
}
