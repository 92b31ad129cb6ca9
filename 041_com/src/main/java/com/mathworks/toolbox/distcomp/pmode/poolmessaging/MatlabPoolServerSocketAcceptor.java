/*
 * Accepts pool connections on a server socket. A PeerPassiveAcceptor, started in the constructor,
 * hands each new connection to a handler that pushes it onto a shared deque. activelyAccept then
 * pulls the oldest waiting connection, so background accepting and consuming in the caller are
 * decoupled. Closing closes the passive acceptor.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

final class MatlabPoolServerSocketAcceptor extends MatlabPoolAcceptor {

    private final PeerPassiveAcceptor fPeerAcceptor;
    /**
     * Shared with the handler and unbounded, so connections pile up if nobody calls
     * activelyAccept.
     */
    private final BlockingDeque<Connection> fConnectionQueue
        = new LinkedBlockingDeque<Connection>();
    private final MatlabPoolPeerInstance fLocalPeer;

    MatlabPoolServerSocketAcceptor(final String hostname,
                                   final MatlabPoolPeerInstance localInstance,
                                   final ServerSocketAcceptInfo acceptInfo)
        throws PeerMessagingException {
        super(localInstance);
        fLocalPeer = localInstance;
        final PeerPassiveAcceptor.ConnectionHandler handler =
            new MatlabpoolConnectionHandler(fConnectionQueue);
        fPeerAcceptor = new PeerPassiveAcceptor(hostname, localInstance, acceptInfo);
        // Accepting starts before the constructor returns, so connections may be queued before the
        // first activelyAccept.
        fPeerAcceptor.startAccepting(handler);
        Log.LOGGER.log(DistcompLevel.THREE,
                       "MatlabPoolServerSocketAcceptor (" + localInstance + ") constructed.");
    }

    @Override
    ConnectInfo getInfoToConnect() {
        return fPeerAcceptor.getInfoToConnect();
    }

    @Override
    Connection activelyAccept() throws InterruptedException {
        try {
            // Any connection on the queue should already be fully set up, we just need to grab it
            return fConnectionQueue.pollLast(60000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // If we are interrupted, log and rethrow. We don't need to handle it here.
            Log.LOGGER.log(DistcompLevel.TWO,
                           "MatlabPoolServerSocketAcceptor for " + fLocalPeer + " interrupted during activelyAccept.",e);
            throw e;
        }
    }

    @Override
    public String toString() {
        return "MatlabPoolServerSocketAcceptor{" +
            ", fLocalPeer=" + fLocalPeer +
            ", fPeerAcceptor=" + fPeerAcceptor +
            '}';
    }

    @Override
    public void close() {
        // Only the passive acceptor is closed; connections already on the queue stay there.
        fPeerAcceptor.close();
    }

    private static final class MatlabpoolConnectionHandler
        implements PeerPassiveAcceptor.ConnectionHandler {

        private final BlockingDeque<Connection> fConnectionQueue;

        MatlabpoolConnectionHandler(final BlockingDeque<Connection> connectionQueue) {
            fConnectionQueue = connectionQueue;
        }

        /**
         * Handles new Connections, which on the client side should already be fully
         * set up and ready to communicate on.
         * {@inheritDoc}
         */
        @Override
        public void newConnection(final Connection connection) {
            // Called for each new connection; adding at the front pairs with pollLast so the
            // oldest connection is served first.
            fConnectionQueue.addFirst(connection);
        }
    }
}
