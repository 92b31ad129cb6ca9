/*
 * Final reply to an interrupt command. It keeps the raw MATLAB status and, at construction, splits
 * it with Matlab helpers into input-requester, execution and code-block parts, so readers need not
 * decode it. toString lists all four values under the original command's sequence number.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

class MInterruptResult extends FinalReturnMessage {

    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;
    
    public MInterruptResult(int rawStatus, long originalSequenceNumber) {
        // The superclass keeps the sequence number of the command being answered, which toString
        // reads back as fOriginalSequenceNumber.
        super(originalSequenceNumber);
        fRawStatus = rawStatus;
        fInputRequester = Matlab.getInputRequester(fRawStatus);
        fExecutionStatus = Matlab.getExecutionStatus(fRawStatus);
        fCodeBlockStatus = Matlab.getCodeBlockStatus(fRawStatus);
    }

    public int getExecutionStatus() {
        return fExecutionStatus;
    }
    
    public int getCodeBlockStatus() {
        return fCodeBlockStatus;
    }
    
    public int getInputRequester() {
        return fInputRequester;
    }

    public int getRawStatus() {
        return fRawStatus;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Command execution results for command ").append(fOriginalSequenceNumber).append("\n");
        sb.append("Raw status ").append(fRawStatus).append("\n");
        sb.append("Input requester ").append(fInputRequester).append("\n");
        sb.append("Execution status ").append(fExecutionStatus).append("\n");
        sb.append("Code block status ").append(fCodeBlockStatus);
        return sb.toString();
    }
}
