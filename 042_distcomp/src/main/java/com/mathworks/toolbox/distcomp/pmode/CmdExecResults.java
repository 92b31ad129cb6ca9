/*
 * Carries the status of one executed command as a final return message tagged with a sequence
 * number. The raw integer status is split into three parts once, at construction, so each getter
 * only reads a field.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

class CmdExecResults extends DefaultFinalReturnMessage {

    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;

    /**
     * Matlab's static decoders derive the three values from rawStatus here, and they are not
     * recomputed later. The raw value is also kept for getRawStatus and toString.
     */
    public CmdExecResults(int rawStatus, long seqNum) {
        super(seqNum);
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
        // Builds five newline-separated lines with no newline after the last one.
        StringBuilder sb = new StringBuilder();
        sb.append("Command execution results for command ").append(fOriginalSequenceNumber);
        sb.append("\n");
        sb.append("Raw status ").append(fRawStatus);
        sb.append("\n");
        sb.append("Input requester ").append(fInputRequester);
        sb.append("\n");
        sb.append("Execution status ").append(fExecutionStatus);
        sb.append("\n");
        sb.append("Code block status ").append(fCodeBlockStatus);

        return sb.toString();
    }
}
