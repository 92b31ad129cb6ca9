package com.mathworks.toolbox.distcomp.remote;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shell specific operations.
 *
 */
public interface ShellFuture extends Future {

    /**
     * Gets whether the exit status can be used as the exit status of the remote
     * command.
     *
     * It is up to the consumer of the shell future to decide whether to make
     * use of the return status.
     *
     * @return <code>true</code> if the exit status represents the exit status of the remote
     *         command; <code>false</code> otherwise.
     */
    boolean isExitStatusOfRemoteCommand();

    /**
     * Gets the exit status of the remote command.
     *
     * @return The exit status of the remote command.
     * @throws InterruptedException if operation interrupted.
     * @throws FulfillmentException for all other exceptions.
     */
    int getExitStatus() throws InterruptedException, FulfillmentException;

    /**
     * Gets the input stream for the standard error stream.
     *
     * @return The input stream for the standard error stream.
     * @throws RemoteStreamException when an exception occurs.
     */
    InputStream getErrorStream() throws RemoteStreamException;

    /**
     * Gets the output stream to the remote command.
     *
     * @return The output stream to the remote command.
     * @throws RemoteStreamException when an exception occurs.
     */
    OutputStream getOutputStream() throws RemoteStreamException;

    /**
     * Gets the input stream from the remote command.
     *
     * @return The input stream from the remote command.
     * @throws RemoteStreamException when an exception occurs.
     */
    InputStream getInputStream() throws RemoteStreamException;
}
