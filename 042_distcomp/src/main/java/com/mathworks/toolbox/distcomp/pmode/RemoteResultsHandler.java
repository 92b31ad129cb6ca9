package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Defines a contract for handling results returned from labs.
 */
interface RemoteResultsHandler {

    /**
     * Pass the contents of a CmdWinOutputBlock back to the client command window.
     *
     * @param output           command window output
     * @param remoteInstanceID remote process id (i.e, The lab id which has sent the output)
     */
    public void handleOutput(CmdWinOutput output, ProcessInstance remoteInstanceID);
    

    /**
     * Pass the contents of a CmdExecResults object back to packer for analysis.
     *
     * @param status           exec status
     * @param remoteInstanceID remote process id (i.e, The lab id which has sent the status)
     */
    public void handleExecStatus(CmdExecResults status, ProcessInstance remoteInstanceID);
    

    /**
     * Set up for the multievaluation.
     *
     * @param cmd ID number for the command
     * @param obs observer associated with command
     */
    public void setCurrentCommand(long cmd, LabsCompletionObserver obs);

}
