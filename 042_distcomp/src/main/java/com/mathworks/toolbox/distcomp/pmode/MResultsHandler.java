package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * Handles the collection and return of MCommands within MATLAB.
 */
class MResultsHandler implements MatlabOutputWriters.MatlabOutputListener {

    /**
     * -1 means no command is active; only one command is tracked at a time.
     */
    private long fSequenceNum;
    private Instance fRequester;
    private ReturnGroup fOut;
    
    public MResultsHandler(ReturnGroup out) {
        fSequenceNum = -1;
        fRequester = null;
        
        fOut = out;
    }
    
    
    /**
     * Notification that a command is about to start.
     * @param sn The sequence number of the command.
     * @param requester The source of the command.
     */
    public void commandAboutToStart(long sn, Instance requester) {
        assert (fSequenceNum == -1) : "commandAboutToStart called with"
        + " existing active sequence";
        assert (fRequester == null) : "commandAboutToStart called with"
        + " existing active requester";
        
        fSequenceNum = sn;
        fRequester = requester;
        
        // Output pending from before this command is flushed before listening starts, so it is not
        // sent as this command's output.
        MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
        
        // Start listening for output.
        MatlabOutputWriters.getInstance().addOutputListener(this);
    }
    
    /**
     * Notification that a command has completed.
     * @param sn The sequence number of the command.
     * @param lastDisplayed The last displayed text, if any.
     */
    public void commandCompleted(long sn, String lastDisplayed) {
        // Only checks the sequence number. The execution result is sent later, from
        // deadlockDetectionCompleted.
        assert (fSequenceNum == sn) : "commandCompleted called with a non-"
        + "matching sequence number";
    }
    
    /**
     * Notification that a command execution and deadlock detection has 
     * completed.
     * @param sn The sequence number of the command.
     * @param status The MATLAB execution status.
     * @param lastDisplayed The last displayed text, if any.
     */
    public void deadlockDetectionCompleted(long sn, int status, 
                                           String lastDisplayed) {
        assert (fSequenceNum == sn) : "commandCompleted called with a non-"
        + "matching sequence number";

        // Flushed while still listening, so the last output reaches the requester before the
        // CmdExecResults that ends the command.
        MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();

        // Done with this command.
        MatlabOutputWriters.getInstance().removeOutputListener(this);
        
        // Create an evaluation result, then send it back to the requestor.
        CmdExecResults result = new CmdExecResults(status, sn);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Exec result: " + result);
        fOut.returnTo(fRequester, result);
        
        // Do some final cleanup.
        fSequenceNum = -1;
        fRequester = null;
    }
    
    /**
     * Notification that standard output has arrived from MATLAB;
     * the output is "pushed" here by the MATLAB output writers.
     * @param out Stuff that showed up in the command window.
     */
    public void stdout(String out) {
        // Output that arrives while no command is active is dropped.
        if (fSequenceNum != -1)
            sendCommandOutput(fSequenceNum, out);
    }
    
    /**
     * Notification that error output has arrived from MATLAB;
     * the error is "pushed" here by the MATLAB error writer.
     * @param err Stuff that showed up in the command window.
     */
    public void stderr(String err) {
        if (fSequenceNum != -1)
            sendCommandOutput(fSequenceNum, err);
    }
    
    private void sendCommandOutput(long sn, String output) {
        assert (fRequester != null) : "sendCommandOutput called with no valid requester";
        
        // Put the command window output into the listener.
        MatlabOutputWriters.returnCommandOutput(output, fOut, sn, fRequester);
    }
    
}
