package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Class which contains the status of MATLAB after a query interrupt,
 * decoded from the raw status value.
 */
class MInterruptResult extends DefaultFinalReturnMessage {

    private static final long serialVersionUID = -4600277766224587391L;

    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;

    /**
     * Create an object containing the execution status of a query interrupt
     *
     * @param executionStatus the raw status returned by MATLAB
     * @param sequenceNumber the sequence number of the original command
     */
    public MInterruptResult(int executionStatus, long sequenceNumber) {
        super(sequenceNumber);

        // The raw value is kept alongside the decoded parts so it can still be reported.
        fRawStatus = executionStatus;

        // All three fields are decoded from the same raw value by the Matlab helpers; this class
        // does no bit work of its own.
        fInputRequester = Matlab.getInputRequester(executionStatus);
        fExecutionStatus = Matlab.getExecutionStatus(executionStatus);
        fCodeBlockStatus = Matlab.getCodeBlockStatus(executionStatus);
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

    /**
     * One line per field, with no trailing newline after the last one.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Command execution results for command ");
        sb.append(fOriginalSequenceNumber);
        sb.append("\n");

        sb.append("Raw status ");
        sb.append(fRawStatus);
        sb.append("\n");

        sb.append("Input requester ");
        sb.append(fInputRequester);
        sb.append("\n");

        sb.append("Execution status ");
        sb.append(fExecutionStatus);
        sb.append("\n");

        sb.append("Code block status ");
        sb.append(fCodeBlockStatus);
        return sb.toString();
    }
}
