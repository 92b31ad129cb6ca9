package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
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
 * {@code JSchForwardTunnelFuture} provides an implementation of {@code
 * TunnelFuture} which establishes a host port forwarding channel over an
 * existing {@code Session} using JSch.
 */
public final class JSchForwardTunnelFuture implements TunnelFuture, Runnable {
    /**
     * Guards every flag below and fCauseOfProblem. The accept thread and callers share them.
     */
    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition();
    private boolean fHasCompleted = false;
    private final Condition fConnected = fLock.newCondition();
    private boolean fHasConnected = false;
    private boolean fHasBeenCancelled = false;
    private FulfillmentException fCauseOfProblem = null;

    private final ForwardTunnelCommand fCommand;
    private final LeaseMonitor<JSchLeasableSession> fSessionMonitor;
    private final String fRemoteBindAddress;
    private final int fRemotePort;
    private final String fLogIDString;
    private final ServerSocket fServerSocket;

    /**
     * Binds the local socket, starts the tunnel thread and waits until it signals connected. If a
     * failure happens before the future is returned, the monitor is disconnected without a
     * release.
     */
    static JSchForwardTunnelFuture createJSchForwardTunnelFuture(final ForwardTunnelCommand command,
                                                                 final String machineName,
                                                                 final ParameterMap parameterMap)
            throws DispatchException {

        final String logString = machineName + " " + command + ": ";

        boolean connected = false;
        LeaseMonitor<JSchLeasableSession> leaseMonitor = null;
        try {
            leaseMonitor = JSchSessionLeaseSource.createForTunnelFuture(machineName, parameterMap);
            final JSchForwardTunnelFuture future =
                    new JSchForwardTunnelFuture(command, leaseMonitor, parameterMap, logString);

            startThread(future, logString);

            connected = true;

            Logger.LOGGER.fine(logString + ": started");
            return future;

        } catch (JSchException e) {
            throw new CreateTunnelSessionException(logString, e);
        } catch (IOException e) {
            throw new PortForwardingTunnelCreateServerSocketException(logString, e);
        } finally {
            if (!connected && leaseMonitor != null) {
                leaseMonitor.disconnectWithNoRelease();
            }
        }
    }

    private static final class PortForwardingTunnelCreateServerSocketException extends ProtocolDispatchException {
        private final BaseMsgID fBaseMsgID;

        PortForwardingTunnelCreateServerSocketException(final String logString,
                                                        final IOException e) {
            super(e);
            fBaseMsgID =
                    new remote.PortForwardingTunnelCreateServerSocket(logString);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Create a new tunnel using the Session held by the specified lease monitor.
     *
     * @param command      the command describing the local and remote ends of
     *                     the tunnel.
     * @param leaseMonitor the Session monitor that will create and
     *                     maintain the Session.
     * @param parameterMap used to obtain
     *                     connection parameters
     * @param logIDString  prefix used for log messages
     * @throws JSchException if a Session can not be established or an error
     *                       occurs on the Session
     * @throws IOException   if the ServerSocket can not be laid for internal use
     *                       or the local bind address can not be resolved
     */
    private JSchForwardTunnelFuture(final ForwardTunnelCommand command,
                                    final LeaseMonitor<JSchLeasableSession> leaseMonitor,
                                    final ParameterMap parameterMap,
                                    final String logIDString)
            throws JSchException, DispatchException, IOException {

        fCommand = command;
        fSessionMonitor = leaseMonitor;
        fLogIDString = logIDString;
        final String localBindAddress = command.getLocalHostBindAddress();
        final int localPort = command.getLocalHostPort();
        fRemoteBindAddress = command.getRemoteHostBindAddress();
        fRemotePort = command.getRemoteHostPort();

        // A null bind address resolves to the loopback address.
        final InetAddress localInetAddress = InetAddress.getByName(localBindAddress);
        // A backlog of 0 selects the platform default. A requested port of 0 always ends in
        // RequestedPortException, because the system then picks a different, nonzero port.
        fServerSocket = new ServerSocket(localPort, 0, localInetAddress);
        // Set a timeout on the ServerSocket so that the 'accept()' method only
        // waits for 'static final timeout' milliseconds. The code processed
        // within 'run()' also uses this timeout granularity when waiting to be
        // 'cancelled'/'closed' and when receiving connections.
        fServerSocket.setSoTimeout(SERVER_SOCKET_TIMEOUT);

        final int listeningPort = fServerSocket.getLocalPort();

        if (localPort != listeningPort) {
            fServerSocket.close();
            throw new RequestedPortException(localPort, listeningPort);
        }
    }

    /**
     * A daemon thread, so an open tunnel never keeps the JVM alive. If the caller is interrupted
     * while waiting, the wait ends with the flag restored and creation still returns the future.
     */
    private static void startThread(final JSchForwardTunnelFuture future, final String logString) {
        final Thread tunnelThread = new Thread(future, logString);
        tunnelThread.setDaemon(true);
        tunnelThread.start();

        future.awaitConnected();
        Logger.LOGGER.finest(logString + ": thread started");
    }

    /**
     * This timeout is in milliseconds.
     */
    private static final int SERVER_SOCKET_TIMEOUT = 100;

    /**
     * Cancels the tunnel. Internally this marks the tunnel so that the
     * accept loop stops, after which the ServerSocket is closed and the
     * Session monitor is disconnected.
     */
    @Override
    public void cancel() {
        // Only sets the flag. The accept loop notices within about one 100 ms timeout, then closes
        // the socket and disconnects. Waiters in awaitEnd wake, recheck and keep waiting until
        // run() signals completion.
        fLock.lock();
        try {
            fHasBeenCancelled = true;
            fCompleted.signalAll();
            Logger.LOGGER.fine(fLogIDString + ": cancelled");
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Checks whether this tunnel is currently established. A {@code true}
     * return will include the period during Session establishment.
     *
     * @return {@code true} if this tunnel is established
     */
    @Override
    public boolean isRunning() {
        // True from construction onward, including before the thread runs, until run() has
        // finished.
        fLock.lock();
        try {
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Waits for the tunnel to complete. This method returns once
     * {@code isRunning()} returns {@code false}.
     *
     * @throws InterruptedException   if interrupted whilst waiting for the
     *                                tunnel to be completed
     * @throws FulfillmentException if a problem occurred
     */
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        // Finish if the ServerSocket has been 'closed' or the Session is no
        // longer 'connected' or the tunnel has 'completed'.

        fLock.lockInterruptibly();
        try {
            // The loop covers spurious wakeups and the wakeup from cancel(). Every waiter rethrows
            // the same recorded exception instance.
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
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /**
     * The {@code run()} method of {@code JSchForwardTunnelFuture} lays the
     * set up {@code ServerSocket} and handles its connections with child tunnel
     * channels. The tunnels continue until it is either {@code cancelled} or
     * the Session disconnects.
     * <p/>
     * An {@code IOException} or {@code JSchException} occurring whilst
     * accepting connections or creating channels will lead to the ServerSocket
     * being closed and the Session monitor being disconnected.
     */
    @Override
    public void run() {
        try {
            try {
                try {
                    // Signalled first, so that the factory stops blocking before the accept loop
                    // starts.
                    signalConnected();

                    loopAcceptTimeout();

                } catch (IOException e) {
                    handleException(e);
                } catch (JSchException e) {
                    handleException(e);
                } finally {
                    // The socket is closed before the session is dropped, and completion is
                    // signalled last. As a result, awaitEnd sees any recorded failure.
                    closeServerSocket();
                }
            } finally {
                fSessionMonitor.disconnectWithNoRelease();
            }
        } finally {
            signalCompleted();
        }
    }

    private void closeServerSocket() {
        try {
            fServerSocket.close();
        } catch (IOException e) {
            Logger.LOGGER.log(Level.WARNING, fLogIDString + ": problem while closing", e);
        }
    }

    private void loopAcceptTimeout() throws JSchException, IOException {
        // Ends on cancel or when the session drops; each pass blocks for at most 100 ms in accept.
        while (!hasBeenCancelled() && fSessionMonitor.isConnected()) {
            try {
                acceptAndCreateChannel();
            } catch (SocketTimeoutException e) {
                // Deliberately empty; just catch this exception, we should
                // continue.
            }
        }
    }

    private void acceptAndCreateChannel() throws IOException, JSchException {
        final Socket socket = fServerSocket.accept();
        boolean forwarded = false;
        try {
            // A connection accepted after cancel is not forwarded.
            if (!hasBeenCancelled()) {
                // Disables Nagle's algorithm so that small writes are forwarded without delay.
                socket.setTcpNoDelay(true);
                final ChannelDirectTCPIP channel = createChannel(socket);
                // Each accepted connection gets its own direct-tcpip channel over the shared session.
                channel.connect();
                forwarded = true;
            }
        } finally {
            if (!forwarded) {
                closeSocket(socket);
            }
        }
    }

    private void closeSocket(final Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.LOGGER.log(Level.WARNING, fLogIDString + ": problem while closing", e);
        }
    }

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

    private void signalCompleted() {
        fLock.lock();
        try {
            fHasCompleted = true;
            fConnected.signalAll();
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    private ChannelDirectTCPIP createChannel(final Socket socket) throws IOException, JSchException {
        final InputStream inputStream = socket.getInputStream();
        final OutputStream outputStream = socket.getOutputStream();
        final ChannelDirectTCPIP channel = 
                (ChannelDirectTCPIP) fSessionMonitor.getLeasedConnection().getSession().openChannel("direct-tcpip");
        channel.setInputStream(inputStream);
        channel.setOutputStream(outputStream);
        channel.setHost(fRemoteBindAddress);
        channel.setPort(fRemotePort);
        // The direct-tcpip request reports the originator's address and port to the SSH server.
        channel.setOrgIPAddress(socket.getInetAddress().getHostAddress());
        channel.setOrgPort(socket.getPort());
        return channel;
    }

    private boolean hasBeenCancelled() {
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Only the last failure is kept. Any exception ends the accept loop, so in practice there is
     * at most one.
     */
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
