/*
 * Acknowledges a parfor interrupt. The executor sends one back to the interrupt's source for every
 * interrupt, even one for a loop ID it is not running, and links it to the request by sequence
 * number.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * Acknowledgement of the parfor interrupt message;
 *
 */
class ParforInterruptAcknowledgement implements FinalReturnMessage {

    private static final long serialVersionUID = -3666547649448159260L;
    
    /**
     * The sequence number of the interrupt message being acknowledged.
     */
    private final long fOriginalSequence;
    private final long fParforID;
    
    ParforInterruptAcknowledgement(final long originalSeq,
                                   final long parforID) {
        fOriginalSequence = originalSeq;
        fParforID = parforID;
    }
    
    @Override
    public long getOriginalSequenceNumber() {
        return fOriginalSequence;
    }
    
    @Override
    public String toString() {
        return "ParforInterruptAcknowledgement[fParforID=" + fParforID + ", fOriginalSequence=" + fOriginalSequence + "]";
    }

}
