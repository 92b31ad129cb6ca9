package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * This class represents the return result from a MATLAB command execution.
 * <p/>
 * Thread Safety: Instances of this class are immutable and thread safe.
 *
 */
class CmdExecResults extends DefaultFinalReturnMessage {

    private static final long serialVersionUID = -1185955843856992659L;

    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;

    /**
     * Construct a command exec results.
     *
     * @param rawStatus The low level data about the success or failure of the command execution.
     * @param sequenceNumber This is used to match the receiving MDispatchCommand to the return message.
     */
    public CmdExecResults(final int rawStatus, final long sequenceNumber) {
        // The sequence number ties this result to the command it answers.
        super(sequenceNumber);

        fRawStatus        = rawStatus;
        // All three values are derived once from rawStatus at construction and are serialized with
        // it. Readers never decode the raw value themselves.
        fInputRequester   = Matlab.getInputRequester(fRawStatus);
        fExecutionStatus  = Matlab.getExecutionStatus(fRawStatus);
        fCodeBlockStatus  = Matlab.getCodeBlockStatus(fRawStatus);
    }


    /**
     * Get the execution status.
     * @return The execution status.
     */
    public int getExecutionStatus() {
        return fExecutionStatus;
    }

    /**
     * Get the code block status.
     * @return The code block status.
     */
    public int getCodeBlockStatus() {
        return fCodeBlockStatus;
    }

    /**
     * Get the input requester status.
     * @return The input requester status.
     */
    public int getInputRequester() {
        return fInputRequester;
    }

    /**
     * Get the raw status.
     * @return The raw status.
     */
    public int getRawStatus() {
        return fRawStatus;
    }

    @Override
    public String toString() {
        return "Command execution results for command " + fOriginalSequenceNumber + "\n" +
               "Raw status " + fRawStatus + "\n" +
               "Input requester " + fInputRequester + "\n" +
               "Execution status " + fExecutionStatus + "\n" +
               "Code block status " + fCodeBlockStatus;
    }
}
