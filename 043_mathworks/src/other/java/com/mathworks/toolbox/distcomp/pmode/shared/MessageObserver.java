package com.mathworks.toolbox.distcomp.pmode.shared;

/* MessageObserver is notified when a command sent to the labs is completely processed.
 *
 */
public interface MessageObserver {
    /**
     * Completed is called when a command is done being processed by a set of labs.
     *
     * @param message the message received from the labs.
     * @param source the process instance that sent the message
     */
    public void completed(ReturnMessage message, ProcessInstance source);
}
