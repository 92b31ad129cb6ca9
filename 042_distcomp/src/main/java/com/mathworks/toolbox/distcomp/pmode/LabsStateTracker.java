package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * LabsStateTracker is used by the LabsImpl to keep track of the execution status
 * of each lab.  Output from the labs is fed into this tracker as command
 * execution occurs.  Once the tracker has received the responses that
 * represent the end of the execution, the tracker then alerts its listener.
 */
interface LabsStateTracker {
    
    /**
     * Mark the beginning of a new command.  This sets the allowable responses
     * that the LabsStateTracker accepts.
     * @param sn The sequence number of the command.
     */
    void cmdStarting(long sn);
    
    /**
     * Mark the beginning of an interrupt.
     */
    void interruptStarting();
    
    /**
     * Given the command window output from a lab, receive it into the tracker.
     * @param sn The sequence number of the command.
     * @param source The ProcessInstance of the lab that executed the command.
     */
    void outputArrived(long sn, ProcessInstance source);
    
    /**
     * Given the execution status of a lab, receive it into the tracker.
     * @param status The execution status of the lab.
     * @param sn The sequence number of the command.
     * @param source The ProcessInstance of the lab that executed the command.
     */
    void statusArrived(int status, long sn, ProcessInstance source);
    
    /**
     * The LabsStateListener is invoked when all of the labs are finished with
     * their current commands.
     * @param l The LabsStateListener.
     */
    void setIdleListener(LabsStateListener l);
    
}
