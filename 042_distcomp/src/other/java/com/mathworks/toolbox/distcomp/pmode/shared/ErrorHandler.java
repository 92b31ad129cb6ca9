package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * The <code>ErrorHandler</code> receives error reports from the low level
 * protocol/thread systems.
 */
public interface ErrorHandler {
    //////////////////////
    // Error Reporting

    /**
     * Signals that an error has occurred while reading a message from an instance.
     *
     * @param instance the instance involved.
     * @param err the error that occurred.
     */
    public void readError(  Instance instance,  Throwable err);

    /**
     * Signals that an error has occurred while writing a message to an instance.
     *
     * @param instance the instance involved.
     * @param err the error that occurred.
     */
    public void writeError( Instance instance,  Throwable err);

    /**
     * Signals that an error has occurred that prohibits the ongoing functioning of
     * the protocol.
     *
     * @param instance the instance involved.
     * @param err the error that occurred.
     */
    public void lostCommunication( Instance instance,  Throwable err);

    /**
     * Signals that an error has occurred while servicing a request.
     *
     * @param err the error that occurred.
     */
    public void executorError( Throwable err);

    //////////////////////////
    // Active state.

    /**
     * Activates this <code>ErrorHandler</code>.
     *
     * @param shutdownHandlerRef the shutdownHandler notified regarding dangerous errors.
     */
    public void activate(final ShutdownHandler shutdownHandlerRef);

    /**
     * Deactivates this <code>ErrorHandler</code>.
     */
    public void deactivate();
}
