package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Can be used to return messages to a Client or the session supervisor process.
 */
public interface ReturnGroup {

    /**
     * Send a return message to all sessions.
     *
     * @param returnMessage message to send to all sessions
     */
    void returnToAll(ReturnMessage returnMessage);

    /**
     * Send a return message to a particular process.
     *
     * @param destination the process to send the message to.
     * @param message the ReturnMessage to be sent to the output
     *            stream.
     */
    void returnTo(ProcessInstance destination, ReturnMessage message);

    /**
     * Return the number of output streams in this group.
     *
     * @return number of output streams in this group
     */
    @Deprecated
    int getNumDestinations();
}
