package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

/**
 * Acceptor backed by a PeerActiveAcceptor. Unlike the brokered acceptor, activelyAccept passes on
 * the result without catching anything.
 */
final class MatlabPoolServerSocketAcceptor extends MatlabPoolAcceptor {

    /**
     * Acceptor that accepts connections from peers over a server socket.
     */
    private final PeerActiveAcceptor fPeerAcceptor;

    private MatlabPoolPeerInstance fLocalPeer;

    /**
     * Creates a new acceptor that accepts connections over a server socket.
     *
     * @param proposedAcceptAddress the specified accept address - may be null or a hostname
     * @param localInstance local instance as a Peer - used to accept connections from foreign peers
     * @param serverSocketAcceptInfo acceptInfo configuration
     * @throws PeerMessagingException if there is a problem creating or binding server socket(s).
     */
    MatlabPoolServerSocketAcceptor(final String proposedAcceptAddress,
                                   final MatlabPoolPeerInstance localInstance,
                                   final ServerSocketAcceptInfo serverSocketAcceptInfo) throws PeerMessagingException {
        super(localInstance);
        fLocalPeer = localInstance;
        // Socket creation and binding happen here, so failures surface as PeerMessagingException
        // from the constructor rather than on the first accept.
        fPeerAcceptor = new PeerActiveAcceptor(proposedAcceptAddress, localInstance, serverSocketAcceptInfo);
        Log.LOGGER.log(DistcompLevel.THREE, "MatlabPoolServerSocketAcceptor (" + localInstance + ") constructed.");
    }

    @Override
    ConnectInfo getInfoToConnect() {
        return fPeerAcceptor.getInfoToConnect();
    }

    @Override
    Connection activelyAccept() {
        return fPeerAcceptor.activelyAccept();
    }

    @Override
    void close() {
        fPeerAcceptor.close();
    }

    @Override
    public String toString() {
        return "MatlabPoolServerSocketAcceptor{" +
               ", fLocalPeer=" + fLocalPeer +
               ", fPeerAcceptor=" + fPeerAcceptor +
               '}';
    }
}
