/*
 * Final return message for an executed command. It keeps the raw integer status and, once at
 * construction, splits it into input-requester, execution and code-block values using the Matlab
 * helper functions. The getters only read these stored values, and toString prints them with the
 * originating sequence number.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * The <code>CmdExecResults</code> class represents the result of the
 * execution of a command.  A command is just some M_syntax snippet to be evaluated
 */
class CmdExecResults extends FinalReturnMessage {
    private int fRawStatus;
    private int fInputRequester;
    private int fExecutionStatus;
    private int fCodeBlockStatus;

    /**
     * command is the originating sequence number handed to the superclass, not the command text;
     * the three derived fields are computed from execStatus here and never change.
     */
    public CmdExecResults(int execStatus, long command) { 
        super(command);
        fRawStatus = execStatus;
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
        return "Command execution results for command " + fOriginalSequenceNumber + "\n" +
        	"Raw status " + fRawStatus + "\n" +
        	"Input requester " + fInputRequester + "\n" + 
        	"Execution status " + fExecutionStatus + "\n" +
        	"Code block status " + fCodeBlockStatus;
    }
}
