/*
 * Opens an SSH remote port forward on a leased session while the future is being built, then a
 * daemon thread polls until the future is cancelled or the session drops, removes the forward,
 * calls disconnectWithNoRelease on the session monitor and marks the future complete. The static
 * factory is the only way to build one: it leases the session, runs the constructor that sets up
 * forwarding, then starts the thread. If anything fails before the thread starts, the factory
 * disconnects the session. Callers use cancel to ask the thread to stop, isRunning to poll, and
 * awaitEnd to block until completion. The flags and the stored failure are shared with the thread
 * under one lock, with a condition signalled on cancel and on completion.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ReverseTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Monitors the end of a reverse tunnel. Performs the opening of the reverse
 * tunnel in the future's constructor. It uses a thread to monitor the outcome
 * of the reverse tunnel so that the methods return quickly.
 */
public final class JSchReverseTunnelFuture implements TunnelFuture,
                                                      Runnable  {
    /**
     * Guards fHasCompleted, fHasBeenCancelled and fCauseOfProblem, which callers and the monitor
     * thread share.
     */
    private final Lock       fLock = new ReentrantLock();
    /**
     * Signalled by cancel and by the end of run; only the completion flag ends a wait in awaitEnd.
     */
    private final Condition  fCompleted = fLock.newCondition();

    /**
     * Set to true once, in run's outermost finally, after the forward is removed and the session
     * disconnected.
     */
    private boolean          fHasCompleted = false;
    private boolean          fHasBeenCancelled = false;
    /**
     * Holds the most recent failure wrapped by handleException; a later failure overwrites an
     * earlier one, and awaitEnd throws it after completion.
     */
    private FulfillmentException fCauseOfProblem = null;
    
    private final String                            fLogIDString;
    private final ReverseTunnelCommand 				fCommand;
    private final LeaseMonitor<JSchLeasableSession> fSessionMonitor;
    private final int                               fLocalPort;


    /**
     * @param command A valid Command instance
     * @param hostName Host name of remote host we connect to.
     * @param parameters Parameters used to connect to the host.
     * @throws DispatchException If anything goes wrong.
     */
    static JSchReverseTunnelFuture createJSchReverseTunnelFuture(final ReverseTunnelCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {
        // Also used as the monitor thread's name, so log lines and the thread can be matched.
        final String logIDString = hostName + " " + command + ":";
        boolean successful = false;

        LeaseMonitor<JSchLeasableSession> sessionMonitor = null;

        try {
            sessionMonitor = JSchSessionLeaseSource.createForTunnelFuture(hostName, parameters);
            // The constructor sets up the remote forward, so a failure here surfaces before any
            // thread exists.
            final JSchReverseTunnelFuture future = new JSchReverseTunnelFuture(command, sessionMonitor, parameters, logIDString);
            startThread(future, logIDString);
            // Set only after the thread has started; from then on the thread owns the session and
            // disconnects it itself.
            successful = true;
                        
            Logger.LOGGER.fine(logIDString + ": started");
            
            return future;
        } finally {
            // Covers a failed lease-free constructor or thread start, so a session is not left
            // connected with no thread to close it.
            if (!successful && sessionMonitor != null) {
                sessionMonitor.disconnectWithNoRelease();
            }
        }
    }
    
    private JSchReverseTunnelFuture(final ReverseTunnelCommand command, final LeaseMonitor<JSchLeasableSession> sessionMonitor, final ParameterMap parameters, final String logIDString) throws ProtocolDispatchException {
        fCommand = command;
        fSessionMonitor = sessionMonitor;
        fLogIDString = logIDString;
        fLocalPort = command.getLocalHostPort();
         
        final String localHostBindAddress = command.getLocalHostBindAddress();
        final String remoteHostBindAddress = command.getRemoteHostBindAddress();
        final int remoteHostPort = command.getRemoteHostPort();
        
        Logger.LOGGER.fine(fLogIDString + ": about to set port forwarding");
        
        // Start the reverse tunnel.
        try {
        	// JSch's setPortForwardingR makes the remote host listen on the given bind address and
        	// port and forward connections back to the local bind address and port.
        	fSessionMonitor.getLeasedConnection().getSession().setPortForwardingR(remoteHostBindAddress, remoteHostPort, localHostBindAddress, fLocalPort);				
		} catch (final JSchException e) {
			// The factory's finally then disconnects the session monitor.
			throw new CreateTunnelSessionException(logIDString, e);
		}
		
		Logger.LOGGER.fine(fLogIDString + ": connected");	
    }

    private static void startThread(final JSchReverseTunnelFuture future, final String threadName) {
        final Thread thread = new Thread(future, threadName);
        // Daemon, so an unfinished tunnel thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        Logger.LOGGER.finest(threadName + ": thread started");
    }
    
    /**
     * {@inheritDoc}
     */
    public void cancel() {
        fLock.lock();
        try {
            // Only sets the flag; the monitor thread sees it within about one 100 ms poll, and
            // isRunning stays true until run finishes cleaning up.
            fHasBeenCancelled = true;
            
            // Wake the threads that might be waiting on us.
            fCompleted.signalAll();
            
            Logger.LOGGER.fine(fLogIDString + ": cancelled");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRunning() {
        fLock.lock();
        try {
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
    }

    /** {@inheritDoc} */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        // Interruptible, so a thread interrupted while waiting for the lock gets
        // InterruptedException.
        fLock.lockInterruptibly();
        try {
            // Loops because cancel also signals the condition; a waiter woken by cancel goes back
            // to waiting until the thread has really finished.
            while (!fHasCompleted) {
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await started");
                fCompleted.await();
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await done");
            }
            
            if (fCauseOfProblem != null) {
                throw fCauseOfProblem;
            }
        } catch (final RuntimeException e) {
            // A runtime failure is logged and stored rather than rethrown, and the method returns
            // normally; the reentrant lock lets handleException lock again here.
            handleException(e);
            return;
        } finally {
            fLock.unlock();
        }
    }

    public void run() {
        // The nested finally blocks fix the order: remove the forward, then disconnect the
        // session, then mark completion, each running even if an earlier step throws.
        try {
            try {
                try {
                    // If cancelled before the thread runs, polling is skipped but the forward is
                    // still removed.
                    if (!hasBeenCancelled()) {
                    	maintainTunnel();
                    }
                } finally {
                    closeTunnel();
                }
            } finally {
            	fSessionMonitor.disconnectWithNoRelease();
            }
        } finally {
            // The reverse tunnel has been closed.
            fLock.lock();
            try {            
                fHasCompleted = true;
                fCompleted.signalAll();
            } finally {
                fLock.unlock();
            }
        }
    }
    
    private void closeTunnel() {
    	try {
			// Removed by remote port alone; a JSch failure is stored instead of thrown, so
			// disconnect and completion still happen.
			fSessionMonitor.getLeasedConnection().getSession().delPortForwardingR(fCommand.getRemoteHostPort());
		} catch (final JSchException e) {
			handleException(e);
		}
    }
    

    private boolean hasBeenCancelled() {
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }

    private void maintainTunnel() {
    	Logger.LOGGER.finest(fLogIDString + ": maintain started");
        try {
            // Polls every 100 ms and stops when cancelled or when the session monitor reports it
            // is no longer connected.
            while (!hasBeenCancelled() && fSessionMonitor.isConnected()) {
                Thread.sleep(100);
            }
            Logger.LOGGER.finest(fLogIDString + ": maintain complete");
        } catch (final InterruptedException e) {
            Logger.LOGGER.fine(fLogIDString + ": maintain interrupted");
            // Restores the interrupt flag; run still continues with cleanup.
            Thread.currentThread().interrupt();
        }
    }

    private void handleException(final Exception e) {
        Logger.LOGGER.log(Level.WARNING, fLogIDString + ": ", e);
        fLock.lock();
        try {
            fCauseOfProblem = new RunTunnelFutureException(fLogIDString, e);
        } finally {
            fLock.unlock();
        }
    }
}
