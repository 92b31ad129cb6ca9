/*
 * Sent by returnResultOrProblem before the full result when the result's estimated size reaches
 * the threshold, so the source learns early that the interval finished or failed. The following
 * ParforIntervalResultMessage carries a flag saying this message was sent first.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * Sent before the ParforIntervalResultMessage if the return size is large
 * (and thus takes a long time to be sent).
 */
class ParforIntervalCompleteMessage extends AbstractParforMessage implements ReturnMessage {
 
    private static final long serialVersionUID = -4486231063156980452L;
    
    private final long fOriginalSequence;
    /**
     * Null when the feval succeeded; otherwise the exception caught while running or waiting for
     * it.
     */
    private final Exception fProblem;

    ParforIntervalCompleteMessage(final long parforID, final long origSequence, final Exception problem) {
        super(parforID);
        fOriginalSequence = origSequence;
        fProblem = problem;
    }
    
    @Override
    public long getOriginalSequenceNumber() {
        return fOriginalSequence;
    }

    Exception getProblem() {
        return fProblem;
    }
    
    @Override
    public String toString() {
        return "ParforIntervalCompleteMessage{" +
               "fParforID=" + getParforID() +
               ", fOriginalSequence=" + fOriginalSequence +
               ", fProblem=" + fProblem +
               '}';
    }
    
}
