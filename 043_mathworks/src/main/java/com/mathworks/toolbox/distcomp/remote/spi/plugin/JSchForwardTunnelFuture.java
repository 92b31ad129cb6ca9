/*
 * Forwards TCP connections from a local listening socket through an SSH session to a fixed remote
 * host and port, with one direct-tcpip channel for each accepted connection.
 * createJSchForwardTunnelFuture connects the session, binds the socket and starts a worker thread
 * running run, and returns only after that thread signals it is up. The worker accepts with a
 * short timeout so it can keep rechecking the cancel flag and the session. On exit it closes the
 * socket, disconnects the session and marks completion. The flags and the stored failure are
 * shared with cancel, isRunning and awaitEnd under fLock.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.remote.RequestedPortException;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;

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
 * TunnelFuture implementation.
 */
public final class JSchForwardTunnelFuture implements TunnelFuture, Runnable {
    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition(); 
    private boolean fHasCompleted = false;
    private final Condition fConnected = fLock.newCondition();
    private boolean fHasConnected = false;

    private boolean fHasBeenCancelled = false;

    /**
     * Set by handleException when the worker fails; awaitEnd throws it once completion is
     * signalled.
     */
    private FulfillmentException fCauseOfProblem = null;

    private final Session fSession;
    private final String fRemoteHostname;
    private final int fRemotePort; 
    private final String fLogIDString;
    private final ServerSocket fServerSocket;

    /**
     * Accept timeout in milliseconds, which bounds how long the worker goes without rechecking
     * cancellation and the session.
     */
    private static final int SERVERSOCKET_TIMEOUT = 100;

    /**
     * Binds at construction so a port clash fails before any thread starts. If the bound port
     * differs from the request, as when localPort is 0 and the system picks one, the socket is
     * closed and RequestedPortException is thrown.
     */
    private JSchForwardTunnelFuture(Session session, String bindAddress, int localPort, String remoteHostname, int remotePort, String logIDString) throws JSchException, DispatchException, IOException {
	this.fSession = session;
	this.fRemoteHostname = remoteHostname;
	this.fRemotePort = remotePort;
	this.fLogIDString = logIDString;

	final InetAddress byName = InetAddress.getByName(bindAddress);
	fServerSocket = new ServerSocket(localPort, 0,byName);
	fServerSocket.setSoTimeout(SERVERSOCKET_TIMEOUT);

	final int boundPort = fServerSocket.getLocalPort();
	if (localPort != boundPort) {
	    fServerSocket.close();
	    throw new RequestedPortException(fLogIDString,localPort,boundPort);
	}
    }

    /**
     * Blocks until run has called signalConnected; the result of awaitConnected is ignored, so an
     * interrupt just ends the wait early.
     */
    private static void startThread(JSchForwardTunnelFuture future, String logIDString) {
	final Thread thread = new Thread(future, logIDString);
	thread.start();
	future.awaitConnected();
	Logger.LOGGER.finest(logIDString + ": thread started");
    }

    /**
     * Any exception before started becomes true makes the finally disconnect the session;
     * JSchException and IOException are wrapped as ProtocolDispatchException, and other exceptions
     * pass through unwrapped.
     */
    static JSchForwardTunnelFuture createJSchForwardTunnelFuture(Session session, String bindAddress, int localPort, String remoteHostname, int remotePort, String logIDString) throws DispatchException {
	boolean started = false;
	try {
	    session.connect();
	    JSchForwardTunnelFuture future = new JSchForwardTunnelFuture(session, bindAddress, localPort, remoteHostname, remotePort, logIDString);
	    startThread(future,logIDString);
	    started = true;
	    return future;
	} catch (JSchException e) {
	    throw new ProtocolDispatchException(logIDString  + ": Could not create session", e);
	} catch (IOException e) {
	    throw new ProtocolDispatchException(logIDString  + ": Could not create server socket", e);
	} finally {
	    if (!started) session.disconnect();
	}
    }

    /*
     * Stop this TunnelFuture.
     */
    public void cancel() {
	// Marks completion at once, before the worker leaves its loop; the session disconnect also
	// makes fSession.isConnected false, so the worker stops at its next timeout. No failure is
	// stored here.
	fLock.lock();
	try {
	    fHasBeenCancelled = true;
	    fSession.disconnect();
	    fHasCompleted = true;
	    fCompleted.signalAll();
	    Logger.LOGGER.fine(fLogIDString + ": cancelled");
	} finally {
	    fLock.unlock();
	}
    }

    public boolean isRunning() {
	fLock.lock();
	try {
	    return !fHasCompleted;
	} finally {
	    fLock.unlock();
	}
    }

    /*
     * Wait until this TunnelFuture is finished. When this method returns, the TunnelFuture is finished.
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
	// The loop re-tests the flag after every wake-up, so only signalCompleted or cancel lets this
	// return.
	fLock.lockInterruptibly();
	try {
	    while (!fHasCompleted) {
		Logger.LOGGER.finest(fLogIDString + ": awaitEnd await started");
		fCompleted.await();
		Logger.LOGGER.finest(fLogIDString + ": awaitEnd await done");
	    }

	    if (fCauseOfProblem != null) throw fCauseOfProblem;
	} finally {
	    fLock.unlock();
	}
    }


    /**
     * Wait for this TunnelFuture to connect.
     */
    private boolean awaitConnected() {
	try {
	    fLock.lockInterruptibly();
	    try {
		// Skips waiting if run already signalled, so an earlier signal is not missed.
		if (!fHasConnected) {
		    Logger.LOGGER.finest(fLogIDString + ": awaitConnected await started");
		    fConnected.await();
		    Logger.LOGGER.finest(fLogIDString + ": awaitConnected await started");
		}
		return true;
	    } finally {
		fLock.unlock();
	    }
	} catch (InterruptedException e) {
	    // Restores the interrupt flag and reports false.
	    Thread.currentThread().interrupt();
	    return false;
	}
    }


    /**
     * The nested finally blocks fix the shutdown order: socket closed, then session disconnected,
     * then completion signalled even if disconnect throws, so awaitEnd callers always wake.
     */
    public void run() {
	try {
	    try {
		signalConnected();

		loopAcceptTimeout();
	    } catch (IOException e) {
		handleException(e);
	    } catch (JSchException e) {
		handleException(e);
	    } finally {
		closeServerSocket();
	    }
	} finally {
	    try {
		fSession.disconnect();
	    } finally {
		signalCompleted();
	    }
	}
    }

    private void closeServerSocket() {
	try {
	    fServerSocket.close();
	} catch (IOException e) {
	    Logger.LOGGER.log(Level.WARNING, fLogIDString + ": prolbem while closing", e);
	}	
    }

    private void loopAcceptTimeout() throws JSchException, IOException {
	// Also ends when an IOException or JSchException from a single connection escapes, which stops
	// the whole tunnel through run.
	while(!hasBeenCancelled() && fSession.isConnected()) {
	    try {
		// With no client for 100 ms a SocketTimeoutException returns here for another check.
		acceptAndCreateChannel();
	    } catch (SocketTimeoutException ste) {
		// ignore and loop
	    }
	}
    }

    /**
     * A socket accepted after cancel is closed unforwarded, as is one whose channel fails to open
     * or connect; after a successful connect the socket stays open because its streams now feed
     * the channel.
     */
    private void acceptAndCreateChannel() throws IOException, JSchException {
	final Socket socket = fServerSocket.accept();
	boolean forwarded = false;
	try {
	    if (!hasBeenCancelled()) {
		socket.setTcpNoDelay(true); // turn off nagles algorithm 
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
     * Wakes connection waiters too, so awaitConnected cannot stay blocked if run ends.
     */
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

    /**
     * The channel reads from the client socket and writes replies back to it, targets
     * fRemoteHostname and fRemotePort, and names the client's address and port as origin; it is
     * not connected here.
     */
    private ChannelDirectTCPIP createChannel(Socket socket) throws IOException, JSchException {
	final InputStream inputStream = socket.getInputStream();
	final OutputStream outputStream = socket.getOutputStream();
	final ChannelDirectTCPIP tcpip = (ChannelDirectTCPIP) fSession.openChannel("direct-tcpip");
	tcpip.setInputStream(inputStream);
	tcpip.setOutputStream(outputStream);
	tcpip.setHost(fRemoteHostname);
	tcpip.setPort(fRemotePort);
	tcpip.setOrgIPAddress(socket.getInetAddress().getHostAddress());
	tcpip.setOrgPort(socket.getPort());
	
	return tcpip;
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
     * Overwrites any earlier stored failure with a wrapper around e.
     */
    private void handleException(Exception e) {
	e.printStackTrace();
	Logger.LOGGER.log(Level.WARNING,fLogIDString + ": ", e);
	fLock.lock();
	try {
	    fCauseOfProblem = new ProtocolFulfillmentException(e);
	} finally {
	    fLock.unlock();
	}
    }
}
