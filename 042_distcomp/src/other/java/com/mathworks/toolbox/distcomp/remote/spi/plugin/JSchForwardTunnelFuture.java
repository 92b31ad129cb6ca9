/*
 * Forwards TCP connections from a local listening port to a remote host and port through a JSch
 * session, opening one direct-tcpip channel for each accepted socket. The factory leases a
 * session, and the constructor binds the ServerSocket, refusing any port other than the one
 * requested. The factory then starts run on a new thread and blocks until run signals it has
 * begun. run polls accept with a 100 ms timeout so it can notice cancellation or a lost session.
 * On exit it closes the listening socket, disconnects the session without releasing it and signals
 * completion. One lock guards the connected, completed and cancelled flags and the recorded
 * failure that awaitEnd rethrows.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ForwardTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RequestedPortException;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * A forward tunnel implementation using a JSch session.
 *
 */
public final class JSchForwardTunnelFuture implements TunnelFuture, Runnable {

    static JSchForwardTunnelFuture createJSchForwardTunnelFuture(
            final ForwardTunnelCommand command, final String sessionName,
            final ParameterMap parameterMap) throws DispatchException  {
        JSchForwardTunnelFuture future = null;
        boolean finishedConstruction = false;
        LeaseMonitor<JSchLeasableSession> sessionLease = null;

        // The ID is made from the session name and the command text, and every log line and
        // exception message of this tunnel starts with it.
        final String logIDString = sessionName + " " + command + ": ";

        // JSchException from making the session or the channel setup becomes
        // CreateTunnelSessionException. IOException from binding becomes
        // PortForwardingTunnelCreateServerSocketException. DispatchException, including
        // RequestedPortException, passes through unchanged.
        try { 
            sessionLease = 
                JSchSessionLeaseSource.createForTunnelFuture(sessionName, parameterMap);
            future = new JSchForwardTunnelFuture(command, sessionLease, parameterMap, logIDString);
            final JSchForwardTunnelFuture okFuture = future;
            // Returns only after the new thread has called signalConnected, or has completed.
            startThread(okFuture, logIDString);
            finishedConstruction = true;
            Logger.LOGGER.fine(logIDString + ": started");
            return okFuture;
        } catch (final JSchException ex) {
            throw new CreateTunnelSessionException(logIDString, ex);
        } catch (final IOException ex) {
            throw new PortForwardingTunnelCreateServerSocketException(logIDString, ex);
        } finally {
            // If anything failed before the thread took over, the session is disconnected here.
            // Once run is going, run does this itself.
            if (!finishedConstruction && (sessionLease != null)) {
                sessionLease.disconnectWithNoRelease();
            }
        }
    }

    /**
     * Carries the log ID as its only message argument, with the bind failure as cause.
     */
    private static final class PortForwardingTunnelCreateServerSocketException extends ProtocolDispatchException {

        private final String fLogIDString;

        PortForwardingTunnelCreateServerSocketException(final String logIDString, final IOException cause) {
            super(SpiRemoteErrorCode.PortForwardingTunnelCreateServerSocket, cause);
            fLogIDString = logIDString;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { fLogIDString };
        }
    }

    // -----------------------------------------------------------------------------
    // Instance Variable Declaration
    // -----------------------------------------------------------------------------
    /**
     * Set of conditions used for concurrency support.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * All flags and fCauseOfProblem are read and written only while fLock is held, because cancel,
     * awaitEnd and run run on different threads.
     */
    private final Condition fCompleted = fLock.newCondition();
    /**
     * Set once by signalCompleted. After that, isRunning is false and awaitEnd stops waiting.
     */
    private boolean fHasCompleted = false;
    private final Condition fConnected = fLock.newCondition();
    /**
     * Set when run begins, before any accept. The factory waits on it.
     */
    private boolean fHasConnected = false;
    /**
     * Set by cancel and never cleared. The accept loop polls it.
     */
    private boolean fHasBeenCancelled = false;

    // This is non-null if a runtime problem occurs after the SSH connection 
    // process has been established.
    private FulfillmentException fCauseOfProblem = null;

    private final ForwardTunnelCommand fCommand;

    private final LeaseMonitor<JSchLeasableSession> fSessionMonitor;
    /**
     * Destination that each channel asks the remote side to connect to. It is the same for every
     * accepted socket.
     */
    private final String fRemoteBindAddress;
    private final int fRemotePort;
    private final String fLogIDString;

    // accept times out so that the accept loop can check for cancellation
    private final ServerSocket fServerSocket;
    /**
     * In milliseconds. A cancel is noticed within roughly this long while accept is idle.
     */
    private final static int SERVER_SOCKET_TIMEOUT = 100;

    /**
     * Binds the local ServerSocket at once, so a bind failure reaches the caller before any thread
     * starts.
     */
    private JSchForwardTunnelFuture(final ForwardTunnelCommand command, 
            final LeaseMonitor<JSchLeasableSession> sessionMonitor, 
            final ParameterMap paramMap,
            final String logIDString) throws JSchException, DispatchException, IOException {
        
        fCommand = command;
        fSessionMonitor = sessionMonitor;
        fLogIDString = logIDString;

        final String localHostBindAddress = command.getLocalHostBindAddress();
        final int localHostPort = command.getLocalHostPort();
        fRemoteBindAddress = command.getRemoteHostBindAddress();
        fRemotePort = command.getRemoteHostPort();
        final InetAddress localAddr = InetAddress.getByName(localHostBindAddress);
        fServerSocket = new ServerSocket(localHostPort, 0, localAddr);
        fServerSocket.setSoTimeout(SERVER_SOCKET_TIMEOUT);
        final int actualPort = fServerSocket.getLocalPort();
        // A port other than the requested one is refused. Example: requesting 0 lets the system
        // pick, say, 54321, so the socket is closed and RequestedPortException(0, 54321) is
        // thrown.
        if (localHostPort != actualPort) {
            fServerSocket.close();
            throw new RequestedPortException(localHostPort, actualPort);
        }
    }

    /**
     * The thread is named after the log ID. The result of awaitConnected is ignored, so if the
     * caller is interrupted this returns early with the interrupt flag restored.
     */
    private static void startThread(final JSchForwardTunnelFuture future, 
            final String logIDString) {
        final Thread thread = new Thread(future, logIDString);
        thread.start();
        future.awaitConnected();
        Logger.LOGGER.finest(logIDString + ": thread started");
    }

    /*
     * TunnelFuture implementation
     */
    /** {@inheritDoc} */
    @Override
    public void cancel() {
        // Only marks cancellation. fHasCompleted stays false, so awaitEnd waiters wake, see
        // nothing has completed and wait again until run's cleanup calls signalCompleted.
        fLock.lock();
        try {
            fHasBeenCancelled = true;
            fCompleted.signalAll();
            Logger.LOGGER.fine(fLogIDString + ": cancelled");
        } finally {
            fLock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRunning() {
        // True until signalCompleted has run, which includes the time after cancel while the
        // accept loop winds down.
        fLock.lock();
        try {
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        // The loop covers spurious wakeups and the signal sent by cancel. Every call made after
        // completion rethrows the same recorded failure, if there is one.
        fLock.lockInterruptibly();
        try {
            while (!fHasCompleted) {
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await started");
                fCompleted.await();
                Logger.LOGGER.finest(fLogIDString + ": awaitEnd await done");
            }
            if (fCauseOfProblem != null) {
                throw fCauseOfProblem;
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wait forever for a connection to be established with the remote host
     * 
     * @return false if an InterruptedException was thrown
     */
    private boolean awaitConnected() {
        try {
            fLock.lockInterruptibly();
            try {
                while (!fHasConnected) {
                    Logger.LOGGER.finest(fLogIDString + ": awaitConnected await started");
                    fConnected.await();
                    Logger.LOGGER.finest(fLogIDString + ": awaitConnected await completed");
                }
            } finally {
                fLock.unlock();
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag, which catching InterruptedException clears.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {

        // wrap this try finally block to ensure the signalCompleted and disconnectWithNoRelease
        // methods get called to release resources and not hang
        try {
            // signalConnected comes first, so the factory's wait ends as soon as this thread runs.
            // Cleanup then goes: close the listening socket, disconnect the session, signal
            // completion, each in its own finally so a throw from one still reaches the next.
            try {
                try {
                    signalConnected();
                    loopAcceptTimeout();
                } catch (final IOException ex) {
                    handleException(ex);
                } catch (final JSchException ex) {
                    handleException(ex);
                } finally {
                    closeServerSocket();
                }
            } finally {
                fSessionMonitor.disconnectWithNoRelease();
            }
        } finally {
            signalCompleted();
        }

    }

    /**
     * A close failure is only logged, so the session disconnect and completion signal still
     * happen.
     */
    private void closeServerSocket() {
        try {
            fServerSocket.close();
        } catch (final IOException ex) {
            Logger.LOGGER.log(Level.WARNING, fLogIDString + ": problem while closing", ex);
        }
    }

    /**
     * A cancel or a lost session ends the loop without recording a problem, so awaitEnd returns
     * normally in both cases.
     */
    private void loopAcceptTimeout() throws JSchException, IOException {
        // run a loop until cancelled or the session is no longer connected
        while (!hasBeenCancelled() && fSessionMonitor.isConnected()) {
            // code block that will timeout after 100 milliseconds if nothing to accept
            try {
                acceptAndCreateChannel();
            } catch (final SocketTimeoutException ex) {
                // give the loop a chance to check for cancellation
            }
        }
    }

    /**
     * accept throws SocketTimeoutException when nothing arrives within the timeout. The socket is
     * handed over only after channel.connect succeeds. If the tunnel was cancelled, or opening or
     * connecting the channel threw, the socket is closed here. Such an exception also ends the
     * whole accept loop.
     */
    private void acceptAndCreateChannel() throws IOException, JSchException {
        final Socket socket = fServerSocket.accept();
        boolean forwarded = false;
        try {
            if (!hasBeenCancelled()) {
                // Disables Nagle's algorithm so small forwarded writes are sent at once.
                socket.setTcpNoDelay(true);
                final ChannelDirectTCPIP channel = createChannel(socket);
                channel.connect();
                forwarded = true;
            }
        } finally {
            if (!forwarded) {
                socket.close();
            }
        }
    }

    /**
     * Wakes the factory thread blocked in awaitConnected.
     */
    private void signalConnected() {
        Logger.LOGGER.fine(fLogIDString + ": connected");
        fLock.lock();
        try {
            fHasConnected = true;
            fConnected.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Runs last in run's cleanup, so waiters are released only after the listening socket is
     * closed and the session disconnected.
     */
    private void signalCompleted() {
        fLock.lock();
        try {
            fHasCompleted = true;
            // Ensure that awaitConnected gets signaled in case the signalConnected call
            // didn't get executed
            fConnected.signalAll();
            // signal any callers to awaitEnd
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * The channel reads from the accepted socket's input and writes to its output, targets the
     * remote bind address and port, and reports the local client's address and port as the origin.
     * It is returned unconnected.
     */
    private ChannelDirectTCPIP createChannel(Socket socket) throws IOException, JSchException {
        final InputStream inputStream = socket.getInputStream();
        final OutputStream outputStream = socket.getOutputStream();

        ChannelDirectTCPIP channel =
            (ChannelDirectTCPIP) fSessionMonitor.getLeasedConnection().getSession().openChannel("direct-tcpip");
        channel.setInputStream(inputStream);
        channel.setOutputStream(outputStream);
        channel.setHost(fRemoteBindAddress);
        channel.setPort(fRemotePort);
        channel.setOrgIPAddress(socket.getInetAddress().getHostAddress());
        channel.setOrgPort(socket.getPort());
        return channel;
    }

    /**
     * Locked because cancel sets the flag from another thread.
     */
    private boolean hasBeenCancelled() {
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * run reaches this at most once, from one of its two catch blocks, so the failure recorded is
     * the one that ended the accept loop.
     */
    private void handleException(Exception ex) {
        Logger.LOGGER.log(Level.WARNING, fLogIDString + ": ", ex);
        fLock.lock();
        try {
            fCauseOfProblem = new RunTunnelFutureException(fLogIDString, ex);
        } finally {
            fLock.unlock();
        }
    }

}
