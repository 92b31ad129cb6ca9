package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Implementation of {@link ShellFuture} backed by a JSch
 * {@link Session}. Connects via the {@link JSchFutureHelper helper
 * object} and waits for its channel to close.
 * <p>
 * The channel's {@link OutputStream} is mapped into
 * {@link #getOutputStream} via the {@link JSchFutureHelper helper
 * object}. The channel's stdout and stderr {@link InputStream}
 * objects are mapped into {@link #getInputStream} and
 * {@link #getErrorStream} via {@link SignalingBufferedInputStream
 * wrappers}, which provide data warehousing threads and a
 * convenient method to wait on reaching the end of stream.  This is
 * used to make sure the stream data survives after the channel is
 * closed.
 * <p>
 * As with other objects based on JSch, the state of the
 * threads should be interpreted as follows:<ul>
 * <li>Active: main thread connecting and waiting for the channel
 * to close.</li>
 * <li>Active: stdout and stderr consumer threads pulling
 * data from JSch's {@link InputStream} and placing it in the
 * {@link SignalingBufferedInputStream} wrappers.
 * </ul>
 * @see JSchFutureHelper
 */
final class JSchShellFuture
    implements ShellFuture, Runnable
{

    /**
     * Factory method.
     * <p>
     *
     * @return never <code>null</code>
     * @throws ProtocolDispatchException
     *         Not open, including a {@link JSchException} when
     *         unable to connect to {@link Session}. Session is
     *         disconnected if this happens.
     */
    static JSchShellFuture
        createJSchShellFuture(final Session session,
                              final String command,
                              final String logIDString)
        throws ProtocolDispatchException
    {
        // The flag is set only after the worker thread starts. A connect failure, a helper failure
        // or a thread start failure disconnects the session here.
        boolean sessionConnected = false;
        try {
            try {
                session.connect();
            } catch (JSchException ex) {
                // Wraps JSchException so callers see only the declared ProtocolDispatchException.
                throw new ProtocolDispatchException("Could not connect session", ex);
            }

            final JSchShellFuture future = new JSchShellFuture(session, command, logIDString);
            startThread(future, logIDString);
            sessionConnected = true;
            return future;
        } finally {
            if (!sessionConnected) {
                session.disconnect();
            }
        }
    }

    /**
     * Private constructor, called by {@link #createJSchShellFuture}.
     *
     * @throws ProtocolDispatchException if the helper could not be created.
     */
    private JSchShellFuture(Session session,
                            String command,
                            String logIDString)
        throws ProtocolDispatchException {

        try {
            fHelper = new JSchFutureHelper(session, command, logIDString);
        } catch (final JSchException ex) {
            throw new ProtocolDispatchException(ex);
        }
        
        // Both buffers exist before any data does. They receive their source streams only in
        // startStreamBuffers, and the stream getters block until then.
        fStdOut = new SignalingBufferedInputStream(fHelper.getLogIDString() + " out");
        fStdErr = new SignalingBufferedInputStream(fHelper.getLogIDString() + " err");
    }

    /**
     * Start the thread of execution for the given
     * {@link JSchShellFuture future}.  Post condition:
     * {@code future}'s main body is executing in another thread.
     */
    private static void startThread(final JSchShellFuture future,
                                    final String logIDString) {
        new Thread(future, logIDString).start();
        Logger.LOGGER.finest(logIDString + ": thread started");
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Worker method
    ////////////////////////////////////////////////////////////////////////

    public void run() {
        // Steps run in order: connect the channel, start the buffers, drain both streams to their
        // end, then wait for close. Draining first keeps all output readable after the channel
        // goes away. The channel is dropped before the session, and completion is signalled last
        // even if either disconnect throws.
        try {
            try {
                // All work is skipped if cancelled before this thread ran; the finally blocks
                // still disconnect and signal.
                if (!fHelper.hasBeenCancelled()) {
                    fHelper.connectToChannel();

                    startStreamBuffers();
                    waitForStreamsToReachEnd();

                    fHelper.waitForChannelToClose();

                    Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                }
            } catch (InterruptedException ex) {
                Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", ex);
            } catch (Exception ex) {
                fHelper.handleException(ex);
            } finally {
                fHelper.disconnectFromChannel();
            }
        } finally {
            try {
                fHelper.disconnectFromSession();
            } finally {
                fHelper.signalCompleted();
            }
        }
    }

    /**
     * Connect {@link #fHelper}'s stdout and stderr streams to the
     * {@link SignalingBufferedInputStream stdout and stderr buffers}.
     */
    private void startStreamBuffers() throws IOException {
        fStdOut.setInputStreamAndStart(fHelper.getInputStream());
        fStdErr.setInputStreamAndStart(fHelper.getErrStream());
    }

    /**
     * Wait for each threaded {@link SignalingBufferedInputStream}
     * to run up to JSch's {@link InputStream} returning an
     * end of stream (the value <code>-1</code>).  This ensures
     * callers to {@link #getInputStream} and {@link #getErrorStream}
     * see all of the data that the remote command generated.
     */
    private void waitForStreamsToReachEnd() throws InterruptedException {
        // Wait for the buffered streams to reach end of input.
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Waiting for InputStream to end.");
        // Stdout is drained fully before stderr. Both must reach their end before the wait for
        // channel close.
        fStdOut.awaitReachedEndOfInput();
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Finished waiting for InputStream to end.");
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Waiting for ErrStream to end.");
        fStdErr.awaitReachedEndOfInput();
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": Finished waiting for ErrStream to end.");
    }
	    
    ////////////////////////////////////////////////////////////////////
    // Implementation of ShellFuture
    ////////////////////////////////////////////////////////////////////

    public void cancel() {
        // The buffers close before the helper is cancelled. A close failure is only logged, so the
        // other buffer still closes and the helper is still cancelled.
        try {
            fStdErr.close();
        } catch (final IOException ex) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString()
                              + ": while closing a remote stderr",
                              ex);
        }
        try {
            fStdOut.close();
        } catch (final IOException ex) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString()
                              + ": while closing a remote stdout",
                              ex);
        }
        fHelper.cancel();
    }

    public boolean isRunning() {
        return fHelper.isRunning();
	}

    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }

    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    /**
     * @throws RemoteStreamException {@inheritDoc}.
     */
    public InputStream getErrorStream() throws RemoteStreamException {
        try {
            // Blocks until startStreamBuffers supplies the source stream. A false result means
            // unavailable; an interrupt means not connected.
            if (!fStdErr.awaitInputStreamAvailable()) {
                throw new RemoteStreamException("Not available after waiting");
            }
            return fStdErr;
        } catch (InterruptedException ex) {
            throw new RemoteStreamException("Interrupted before connection established", ex);
        }
    }

    /**
     * @throws RemoteStreamException {@inheritDoc}.
     */
    public OutputStream getOutputStream() throws RemoteStreamException {
        try {
            // Waits for the channel connection. The helper's stream is returned directly, without
            // a read-ahead buffer.
            if (!fHelper.delayUntilConnected()) {
                throw new RemoteStreamException("Interrupted before connection established");
            }
            return fHelper.getOutputStream();
        } catch (IOException ex) {
            throw new RemoteStreamException(ex);
        }
    }

    /**
     * @throws RemoteStreamException {@inheritDoc}.
     */
    public InputStream getInputStream() throws RemoteStreamException {
        try {
            if (!fStdOut.awaitInputStreamAvailable()) {
                throw new RemoteStreamException("Not available after waiting");
            }
            return fStdOut;
        } catch (InterruptedException ex) {
            throw new RemoteStreamException("Interrupted before connection established", ex);
        }
    }

    /** Handler for all interactions with JSch */
    private final JSchFutureHelper fHelper;

    /**
     * Feeding stream for {@link #getInputStream}.  Driven by a
     * blocking read-loop thread started on the
     * corresponding stream in {@link #fHelper}.
     */
    private final SignalingBufferedInputStream fStdOut;

    /**
     * Feeding stream for {@link #getErrorStream}.  Driven by a
     * blocking read-loop thread started on the
     * corresponding stream in {@link #fHelper}.
*/
    private final SignalingBufferedInputStream fStdErr;
}
