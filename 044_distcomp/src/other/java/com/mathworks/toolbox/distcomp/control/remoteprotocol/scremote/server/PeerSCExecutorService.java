package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Accepts a connection from the client, and services the client. Ends when
 * the PeerSession is closed or errors, or when end() is called.
 * Usage:
 * <ol>
 * <li>Construct a PeerSCExecutorService by specifying a port number, a UUID for
 * peer group membership and a time duration for which the
 * constructor should attempt to accept a connection</li>
 * <li>Call awaitEnd() to wait until the service has ended.</li>
 * <li>Call end() to force a shutdown on the PeerSCExecutorService.</li>
 * </ol>
 */
final class PeerSCExecutorService implements PeerSessionListener {


    /**
     * Wraps the IOException or CouldNotStartException raised while the constructor sets up the
     * acceptor and session. Its constructors are private, so only this class creates it.
     */
    static class FailedToStartException extends Exception {

        private FailedToStartException(String msg) {
            super(msg);
        }

        private FailedToStartException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    // The PeerSession handling all communication with the client
    private PeerSession fServerSession;

    // Listen for client connections; close when terminating this service
    private PeerConnectionSource.PeerActiveAcceptor fPeerAcceptor;

    // Locking for end/awaitEnd mechanism so that awaitEnd() exits once end()
    // has been called.
    private final Lock fLock = new ReentrantLock();
    private final Condition fEnded = fLock.newCondition();
    /**
     * Guarded by fLock. awaitEnd() tests it in a loop, so a caller arriving after end() returns at
     * once, and a wakeup before end() just waits again.
     */
    private boolean fHasEnded = false; // has end() been called (by this or
                                       // another thread)?


    /**
     * Constructs a PeerSCExecutorService, specifying the port on which it will
     * listen, how long to attempt to accept a connection.
     * 
     * @param port
     *            port number on which to listen
     * @param groupUuid
     *            A UUID which identifies the peer group of this service.
     * @param connectTimeout
     *            the duration over which it will attempt to
     *            accept an incoming connection
     * @throws FailedToStartException if fails to construct properly
     */
    PeerSCExecutorService(final int port,
        final UUID groupUuid,
        final long connectTimeout) throws FailedToStartException {

        // instance and group UUIDs.
        final UUID instanceUuid = UUID.randomUUID();
        final PeerInstance pthis = new PeerInstance(groupUuid,
            instanceUuid);

        // Start listening...
        try {
            // Connect (with a connectTimeout timeout)
            final String hostname = InetAddress.getLocalHost().getHostName();

            final PlainSecurityDescription secDesc = new PlainSecurityDescription();
            final PlainConnectionFactory connectionFactory = new PlainConnectionFactory();

            fPeerAcceptor = new PeerConnectionSource.PeerActiveAcceptor(hostname,
                pthis,
                pthis.getGroupUuid(),
                port,
                port,
                1,
                secDesc,
                connectionFactory);

            // An exception from here or any later setup step is rethrown as
            // FailedToStartException, so the constructor either finishes with both fields set or
            // throws.
            final Connection clientConnection = fPeerAcceptor.activelyAccept(100L,
                connectTimeout);
            Log.LOGGER.finest("Accepted " + clientConnection);

            // Create the handler for the server
            final PeerSCExecutorDispatcher serverHandler = new PeerSCExecutorDispatcher(
                clientConnection.getRemoteInstance());

            // Create the PeerSession around this connection
            final Set msgHandlers = new HashSet<>();
            msgHandlers.add(serverHandler);

            final Set connectionSet = new HashSet<>();
            connectionSet.add(clientConnection);

            final PeerSessionFatalErrorHandler errHandler = new PeerSessionFatalErrorHandler();

            fServerSession = new PeerSession(pthis,
                errHandler,
                msgHandlers,
                connectionSet);
            // Registered only after fServerSession is assigned, because the callbacks call end(),
            // which uses fServerSession and fPeerAcceptor.
            fServerSession.addSessionListener(this);

            Log.LOGGER.finest("Set up PeerSession " + fServerSession);

        } catch (IOException ioe) {
            throw new FailedToStartException(
                "PeerSCExecutorService failed to start.",
                ioe);
        } catch (CouldNotStartException cnse) {
            throw new FailedToStartException(
                "PeerSCExecutorService failed to start.",
                cnse);
        } finally {
            // Without a session the start failed, so the acceptor and its socket are released.
            if (fServerSession == null && fPeerAcceptor != null) {
                fPeerAcceptor.close();
            }
        }
    }


    /**
     * Wait until the PeerSCExecutorService has ended, at which point
     * it returns.
     * 
     * @throws InterruptedException if blocked on the condition fEnded and something else interrupted
     * it. 
     */
    public void awaitEnd() throws InterruptedException {
        fLock.lock();
        try {
            // Will exit when end() has been called.
            while (!fHasEnded) {
                Log.LOGGER.finest("started awaitEnd()");
                // await() releases fLock while blocked and takes it back before returning. On
                // interrupt, the exception propagates and the finally block unlocks.
                fEnded.await();
                Log.LOGGER.finest("finished awaitEnd()");
            }
        } finally {
            fLock.unlock();
        }
    }


    /**
     * End the service - close down all communication.
     */
    public void end() {
        fLock.lock();
        try {
            fHasEnded = true;
            // signalAll, not signal, so every thread blocked in awaitEnd() is released.
            fEnded.signalAll();
            Log.LOGGER.finest("signalled end");
        } finally {
            fLock.unlock();
        }
        // Runs after the lock is released, so threads in awaitEnd() are already free to return
        // while the session and acceptor shut down.
        fServerSession.normalShutdown();

        fPeerAcceptor.close();
    }


    @Override
    public void sessionClosed(final PeerSessionEndedEvent e) {
        Log.LOGGER.fine("PeerSession closed normally");
        // A normal close ends the service too, so awaitEnd() returns without anyone calling end().
        end();
    }


    @Override
    public void sessionErrored(final PeerSessionEndedEvent e) {
        // Try and pick up the message rather than the exception
        String errMsg = e.getErrorMsg();
        // Only the error message is logged, not a stack trace; the service then ends the same way
        // as on a normal close.
        Log.LOGGER.severe("PeerSession errored: " + errMsg);
        end();
    }
}
