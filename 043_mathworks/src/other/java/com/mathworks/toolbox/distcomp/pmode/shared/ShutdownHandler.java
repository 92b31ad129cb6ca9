package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * This informs the Leader or Client on the shutdown of the interactive session
 *
 */
public interface ShutdownHandler extends Dispatcher<Shutdown> {
    /**
     * Initiate a normal shutdown. The shutdown is processed asynchronously.
     *
     * @return true if the normal shutdown is initiated; false if the normal
     *              shutdown has already started.
     */
    boolean normalShutdown();

    /**
     * Initiate a forced shutdown. The shutdown is processed asynchronously.
     *
     * If this method is called after the worker or MATLAB session is already
     * in a final state (e.g. shutdown or forcibly shutdown), the shutdown is
     * ignored.
     *
     * @param errorText  display text to describe the cause of the error to the user
     * @param reason     error text for use in the log file
     */
    void forceShutdown(String errorText, String reason);

    /**
     * Determines if a shutdown has begun (normal or forced).
     *
     * @return true if a shutdown has begun.
     */
    boolean hasShutdownBegun();

    /**
     * Called when the session startup has completed
     */
    void sessionStartupComplete();
}
