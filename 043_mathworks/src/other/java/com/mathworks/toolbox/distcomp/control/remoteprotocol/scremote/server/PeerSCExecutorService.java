package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionManager;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Acts as an interface for quickly starting and stopping an executor on a
 * remote windows machine to run {@link ShellCommand}s. The caller should start
 * it with the constructor, await the end of its execution with
 * {@link #awaitEnd()}, and stop it if necessary with {@link #end()}. If it ends
 * on its own it should notify any waiting threads. <br>
 * <br>
 * The typical lifecycle is:
 * <ol>
 * <li>Call {@link #PeerSCExecutorService(String, String, int, long)}</li>
 * <li>Call {@link #awaitEnd()}</li>
 * <li>
 * Then either the {@link PeerSession} ends for normal reasons or is
 * interrupted.</li>
 * <li>In either case, the {@link PeerSCExecutorService} should clean itself.
 * </ol>
 * The time between step 1 and step 2 is useful for executing tasks within the
 * current JVM and, if necessary, interrupting the {@link PeerSession} by
 * calling {@link #end()}.
 * 
 * <pre>
 * final PeerSCExecutorService peerSCExecutorService = new PeerSCExecutorService(baseName, clientName, port, timeout);
 * // Here either do some stuff in the current thread
 * // or call PeerSCExecutorService.end() under same conditions.
 * // Then call awaitEnd() if the other conditions occur.
 * peerSCExecutorService.awaitEnd();
 * </pre>
 */
final class PeerSCExecutorService implements PeerSessionListener {

    /**
     * A PeerSession is used to create connections to server to receive
     * messages. See {@link PeerSession#addSessionListener(PeerSessionListener)}
     * for a callback to notify when the session has ended or been interrupted.
     */
    private PeerSession fServerSession;

    /**
     * Accepts the client connection for {@link #fServerSession}.
     */
    private PeerConnectionManager fConnectionManager;

    /**
     * Protects {@link #fHasEnded} and {@link #fEnded}.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * Corresponds to {@link #fLock}. Signalled when {@link #end()} is called.
     */
    private final Condition fEnded = fLock.newCondition();

    /**
     * Whether {@link #end()} has been called. Corresponds to
     * {@link #fEnded}, so it should do so while {@link #fLock}ed.
     */
    private boolean fHasEnded = false;

    /**
     * Start a peer service to accept the client connections as well as to
     * manage dispatching the incoming messages. Starts a Peer Session and sets
     * it up to accept one client connection. Calls to
     * {@link PeerConnectionManager#activelyAccept()} until a connection is
     * made. The timeout is the time after which the accept loop should give
     * up.<br>
     * <br>
     * Users should call {@link #awaitEnd()} after the constructor to be able to
     * timeout.
     * 
     * @param baseName
     *            Used in identifying this end of the peer session
     * @param clientName
     *            Used in identifying the client
     * @param port
     *            On which to listen for client connections
     * @param timeoutMilliseconds
     *            For how long to wait for the client to connect. If no client
     *            connects within this time {@link FailedToStartException} will
     *            be thrown.
     * @throws FailedToStartException
     *             If the client does not connect within the timeout or the
     *             connection or session could not be set up
     * @see #awaitEnd()
     */
    public PeerSCExecutorService(final String baseName, final String clientName, final int port, final long timeoutMilliseconds)
            throws FailedToStartException {

        final ProcessInstance thisInstance = ProcessInstance.createPeerInstance(baseName);

        // Start accepting connections.

        SocketChannel acceptedChannel = null;
        boolean started = false;
        try {
            fConnectionManager = new PeerConnectionManager(thisInstance, port, port, 1);

            final long endTime = System.currentTimeMillis() + timeoutMilliseconds;
            Log.LOGGER.finest("Starting accept loop, deadline is at " + new Date(endTime));

            PeerConnectionManager.AcceptedSocket acceptedSocket;
            do {

                Thread.sleep(100);
                acceptedSocket = fConnectionManager.activelyAccept();

            } while (acceptedSocket == null && System.currentTimeMillis() < endTime);

            if (acceptedSocket == null) {
                throw new FailedToStartException("No clients connected.");
            }

            Log.LOGGER.finest("Accepted " + acceptedSocket);
            final SocketChannel socketChannel = acceptedSocket.socketChannel;
            acceptedChannel = socketChannel;

            // Create Processes for each end of the peer session.
            final ProcessInstance[] processes = new ProcessInstance[] { ProcessInstance.createPeerInstance(clientName) };
            final ProcessInstance clientProcessInstance = processes[0];

            // socketChannels corresponds 1-1 with processes
            final SocketChannel[] socketChannels = new SocketChannel[] { socketChannel };

            // Set up the peer session with a single dispatcher for the client.
            final PeerSCExecutorDispatcher dispatcher = new PeerSCExecutorDispatcher(clientProcessInstance);
            final Set<PeerDispatcher<?>> dispatchers = new HashSet<PeerDispatcher<?>>();
            dispatchers.add(dispatcher);
            fServerSession = new PeerSession(thisInstance, dispatchers, socketChannels, processes);
            fServerSession.addSessionListener(this);
            Log.LOGGER.finest("Set up PeerSession " + fServerSession);
            started = true;

        } catch (IOException ioe) {
            throw new FailedToStartException(
                    "PeerSCExecutorService failed to start.", ioe);
        } catch (InterruptedException ie) {
            throw new FailedToStartException(
                    "PeerSCExecutorService failed to start.", ie);
        } catch (CouldNotStartException cnse) {
            throw new FailedToStartException(
                    "PeerSCExecutorService failed to start.", cnse);
        } finally {
            if (!started) {
                if (fConnectionManager != null) {
                    fConnectionManager.close();
                }
                if (acceptedChannel != null) {
                    try {
                        acceptedChannel.close();
                    } catch (IOException ignored) {
                        // Already failing to start; nothing more to do.
                    }
                }
            }
        }

    }

    /**
     * Wait until either{@link #end()} has been called or the {@link PeerSession} in
     * connected has been {@linkplain PeerSessionListener notified} that it is
     * closing down. Does not return a status -- just notifies that the service
     * has ended.
     * <p>
     * Expects interrupt()s to eventually occur if not notified sooner.
     * 
     * @throws InterruptedException
     *             Should only occur through calls to
     *             {@link Thread#interrupt()}, not through calls to
     *             {@link #end()}.
     */
    public void awaitEnd() throws InterruptedException {
        try {
            fLock.lock();

            // Either they can expect to be interrupted
            // Or they can confirm if the PeerSCExecutorService has already ended.
            if (!fHasEnded) {
                Log.LOGGER.finest("started awaitEnd()");
                fEnded.await();
                Log.LOGGER.finest("finished awaitEnd()");
            }

        } finally {
            fLock.unlock();
        }

    }

    /**
     * Stop the current session, notifying any threads waiting in
     * {@link #awaitEnd()} to return successfully.
     */
    public void end() {
        try {
            fLock.lock();

            fHasEnded = true;
            fEnded.signalAll();
            Log.LOGGER.finest("signalled end");

        } finally {
            fLock.unlock();
        }

        // Begin closing the session.
        fServerSession.normalShutdown();
        fConnectionManager.close();
    }

    @Override
    public void sessionClosed(PeerSessionEndedEvent eventObject) {
        Log.LOGGER.fine("PeerSession closed normally");
        end();
    }

    @Override
    public void sessionErrored(PeerSessionEndedEvent eventObject) {
        final String err = eventObject.getErrorMsg();
        Log.LOGGER.severe("PeerSession errored: " + err);
        end();
    }

    /**
     * Thrown by {@link #PeerSCExecutorService(String, String, int, long)} if
     * the service could not be started.
     */
    static class FailedToStartException extends Exception {

        private FailedToStartException(String message) {
            super(message);
        }

        private FailedToStartException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
