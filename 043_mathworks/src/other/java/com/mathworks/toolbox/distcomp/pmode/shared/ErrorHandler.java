package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * ErrorHandler implements a simple interface for handling errors that can occur
 * in various parts of the PMODE infrastructure.
 *
 */
public interface ErrorHandler {

    /**
     * Handle a read error occurring when reading from the specified source
     *
     * @param source the process we were reading from
     * @param readError throwable representing the read error
     */
    void readError(ProcessInstance source, Throwable readError);

    /**
     * Handle a write error occurring when writing to the specified destination.
     *
     * @param dest the process we were writing to
     * @param writeError throwable representing the write error
     */
    void writeError(ProcessInstance dest, Throwable writeError);

    /**
     * Handle the loss of communication to the specified process
     *
     * @param remoteProcess the process we lost communication with
     * @param localError the Throwable which caused the loss of communication with the
     * Worker.
     */
    void lostCommunication(ProcessInstance remoteProcess, Throwable localError);

    /**
     * Handle an error thrown by a listener executor. Since the executor is used to
     * process messages as they arrive from remote processes, we cannot be sure which
     * source sent the failing message. It is therefore not possible to determine if the
     * error justifies terminating the interactive session, so the ErrorHandler must do so
     * to prevent the listener thread from exiting prematurely.
     *
     * @param error the error thrown by a listener executor
     */
    void executorError(Throwable error);

    /**
     * Activate the ErrorHandler. This enables handling of any errors, but does not have
     * any impact on the normal processing of messages.
     *
     * @param handler the ShutdownHandler implementation to use when handling an error.
     */
    void activate(ShutdownHandler handler);

    /**
     * Deactivate the ErrorHandler. An ErrorHandler is set to active when the MATLAB
     * session has finished initializing. It is disabled when the session is in the
     * process of shutting down.
     */
    void deactivate();
}
