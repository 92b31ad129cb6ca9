package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * Keep track of the commands sent to the labs.  This means both command window
 * output and command execution status.  This class is stateful and must be 
 * informed of the arrival of command window output or execution statuses.
 */
interface LabsStateTracker {
    /**
     * Notification that a new command is starting on the labs.
     * 
     * @param seqNum
     */
    public void cmdStarting(long seqNum);
    
    /** Notification that an interrupt of the labs is starting. */
    public void interruptStarting();
    
    /**
     * A message from the labs that they have sent command window output to us.
     * 
     * @param seqNum
     * @param source
     */
    public void outputArrived(long seqNum, ProcessInstance source);

    /**
     * A message that a lab has returned a command execution status to us.
     *
     * @param status
     * @param seqNum
     * @param source
     */
    public void statusArrived(int status, long seqNum, ProcessInstance source);

    /**
     * Set the IdleListener to which we will notify if we get a message from
     * every lab that a command has been completed.
     *
     * @param listener
     */
    public void setIdleListener(LabsStateListener listener);
}
