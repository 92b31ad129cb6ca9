package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * This class contains messages sent back to the client when a
 * MATLAB interrupt has completed.
 *
 */
class MInterruptResult extends DefaultFinalReturnMessage {
    
    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;

    /**
     * @param codeStatus This is the code status returned from a MATLAB java interrupt call.
     * @param originatingSequenceNumber The sequence number of the message that requested
     * the interrupt.
     */
    public MInterruptResult(final int codeStatus,
                            final long originatingSequenceNumber) {
        // The raw status is decoded once, here, into input requester, execution status and code
        // block status. The raw value is also kept. The getters below only return these stored
        // values.
        super(originatingSequenceNumber);
        
        fRawStatus = codeStatus;
        fInputRequester = Matlab.getInputRequester(codeStatus);
        fExecutionStatus = Matlab.getExecutionStatus(codeStatus);
        fCodeBlockStatus = Matlab.getCodeBlockStatus(codeStatus);
    }

    /**
     * Gets the execution status of the interrupt.
     * @see Matlab#getExecutionStatus
     */
    public int getExecutionStatus() {
        return fExecutionStatus;
    }
    
    /**
     * Gets the code block status of the interrupt.
     * @see Matlab#getCodeBlockStatus
     */
    public int getCodeBlockStatus() {
        return fCodeBlockStatus;
    }
    
    /**
     * Gets the code that indicates whether or not the current status
     * of the MATLAB environment requires user input before execution
     * can continue.
     * @see Matlab#getInputRequester
     */
    public int getInputRequester() {
        return fInputRequester;
    }
    
    /**
     * Returns the raw status of the command completion.
     */
    public int getRawStatus() {
        return fRawStatus;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Command execution results for command " + fOriginalSequenceNumber + '\n' +
               "Raw status " + fRawStatus + '\n' +
               "Input requester " + fInputRequester + '\n' +
               "Execution status " + fExecutionStatus + '\n' +
               "Code block status " + fCodeBlockStatus;
    }
}
