package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Implementation of {@link TunnelFuture} backed by a JSch
 * {@link Session}. Keeps the Session connected until the future
 * is {@link #cancel cancelled}, or its buddy thread under
 * {@link #maintainTunnel} is interrupted in {@link Thread#sleep}.
 *
 */
public final class JSchReverseTunnelFuture implements TunnelFuture, Runnable {

    /**
     * Guards the completion, cancellation and problem state shared
     * between {@link #run} and the public methods.
     */
    private final Lock fLock = new ReentrantLock();

    //
    // The following fields are guarded by fLock.
    //

    /** Condition variable on which awaitEnd waits. */ 
    private final Condition fCompleted = fLock.newCondition();

    /** Fundamental result of this class, that the future completed. */
    private boolean fHasCompleted = false;

    /** Fundamental result of this class, that the future was cancelled. */
    private boolean fHasBeenCancelled = false;

    /** Fundamental result of this class, that the future had a problem. */
    private FulfillmentException fCauseOfProblem = null;

    /**
     * Factory method.
     * <p>
     *
     * @return never <code>null</code>
     * @throws JSchException if failed to connect to host
     * @throws ProtocolDispatchException when failed to create tunnel
     */
    static JSchReverseTunnelFuture createJSchReverseTunnelFuture(Session session,
                                                                 String boundHost, int boundPort,
                                                                final String connectedHostname,
                                                                final int connectedPort,
                                                                final String logIDString)
        throws JSchException, ProtocolDispatchException
    {
        // The flag is set only after the worker thread has started. Any exception from connect,
        // the constructor or the thread start leaves it false, so the finally block disconnects
        // the session. Once the thread runs, run() owns the disconnect.
        boolean sessionConnected = false;
        try {
            session.connect();
            JSchReverseTunnelFuture future = new JSchReverseTunnelFuture(session, boundHost, boundPort,
                                                                         connectedHostname, connectedPort, logIDString);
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
     * Private constructor, called by {@link #createJSchReverseTunnelFuture}.
     *
     * @throws JSchException if failed to create tunnel.
     */
	private JSchReverseTunnelFuture(Session session,
                                    String boundHost, int boundPort,
			                       final String connectedHostname,
			                       final int connectedPort,
			                       final String logIDString)
		throws JSchException, ProtocolDispatchException {

        fSession = session;

        fBindAddress = boundHost;
		fLocalPort = boundPort;

		fRemoteHostname = connectedHostname;
		fRemotePort = connectedPort;

        fLogIDString = logIDString;

        // By JSch's argument order, the remote side listens on fRemoteHostname:fRemotePort and
        // forwards to fBindAddress:fLocalPort on this side. A refusal throws JSchException, and
        // the factory then disconnects the session.
        fSession.setPortForwardingR(fRemoteHostname, fRemotePort, fBindAddress, fLocalPort);

        Logger.LOGGER.fine(fLogIDString + ": connected");
    }

    /**
     * Start the thread of execution for the given
     * {@link JSchReverseTunnelFuture monitor}.  Post condition:
     * {@code monitor}'s main body is executing in another thread.
     */
    private static void startThread(final JSchReverseTunnelFuture future, String logIDString) {
        new Thread(future, logIDString).start();
        Logger.LOGGER.finest(logIDString + ": thread started");
    }
    
    /**
     * Cancel the future: disconnects the session and wakes any
     * threads waiting in {@link #awaitEnd}.
     */
    public void cancel() {
        // Setting the flag under the lock makes it visible to hasBeenCancelled in the worker.
        // Disconnecting also makes isConnected false, so maintainTunnel stops within one 100 ms
        // poll.
        fLock.lock();
        try {
            fHasBeenCancelled = true;
            fSession.disconnect();

            fCompleted.signalAll();   // awake threads into awaitEnd.
            Logger.LOGGER.fine(fLogIDString + ": cancelled");
        } finally {
            fLock.unlock();
        }
    }

    public boolean isRunning() {
        fLock.lock();
        try {
            // This reports running until run() has passed its final block, even after cancel() has
            // been called.
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
	}

    /**
     * Blocks until run() or cancel() signals, or returns at once if already completed. Then it
     * rethrows any recorded problem.
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        // for JSchReverseTunnelFuture: may never complete; wait interruptibly.
        fLock.lockInterruptibly();
        try {
            if (!fHasCompleted) {
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await started");
                fCompleted.await();
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await done");
            }
            // Once a problem is recorded, the same exception instance is thrown on every later
            // call.
            if (null != fCauseOfProblem) {
                throw fCauseOfProblem;
            }
        } finally {
            fLock.unlock();
        }
    }

    /** Worker method */
    public void run() {
        // The nested finally blocks disconnect the session before fHasCompleted is set. Completion
        // is still signalled if maintainTunnel or the disconnect throws.
        try {
            try {
                // Skips polling when cancel() ran before this thread started; the session is still
                // disconnected below.
                if (!hasBeenCancelled()) {
                    maintainTunnel();
                }
            } finally {
                fSession.disconnect();
            }
        } finally {
            fLock.lock();
            try {
                fHasCompleted = true;
                fCompleted.signalAll();      // awake threads into awaitEnd.
	        } finally {
                fLock.unlock();
            }
        }
    }

    private final Session fSession;
    private final String fBindAddress;
    private final int fLocalPort;
    private final String fRemoteHostname;
    private final int fRemotePort;
    private final String fLogIDString;

    //
    // The following methods assume they are being called only from
    // run(). As such, the body does not need to acquire fLock before
    // accessing, unless for intrinsic reasons (e.g. fCompleted and
    // fHasBeenCancelled.)
    //

    /**
     * @return <code>true</code> iff {@link #cancel} has been
     *         called. This method serializes its memory
     *         consistency with {@link #cancel}.
     */
    private boolean hasBeenCancelled() {
        // Taking the lock gives the worker a consistent read of the flag written by cancel() on
        // another thread.
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Maintain tunnel.  Returns successfully when
     * {@link #hasBeenCancelled}, or if the session is no longer
     * connected.
     */
    private void maintainTunnel() {

        Logger.LOGGER.finest(fLogIDString + ": maintain started");
        // Problem detection
        try {
            // Polls every 100 ms. The loop ends on cancellation, on loss of the session, or on an
            // interrupt during sleep. The interrupt is only logged, so run() still disconnects and
            // signals completion.
            while (!hasBeenCancelled()) {
                if (!fSession.isConnected()) {
                    break;
                }
                Thread.sleep(100);
            }
            Logger.LOGGER.finest(fLogIDString + ": maintain complete");
        } catch (InterruptedException ex) {
            Logger.LOGGER.fine(fLogIDString + ": maintain interrupted");
        }
    }
    
    /**
     * Handle per-connection exceptions.
     * @param ex {@link Exception} encountered during reverse tunnel setup
     */
    private void handleException(final Exception ex) {
        // Stores the exception wrapped in a ProtocolFulfillmentException, which awaitEnd then
        // throws. A later call replaces an earlier cause.
        ex.printStackTrace();
        Logger.LOGGER.log(Level.WARNING, fLogIDString + ": ", ex);

        fLock.lock();
        try {
            fCauseOfProblem = new ProtocolFulfillmentException(ex);
        } finally {
            fLock.unlock();
        }
    }
}
