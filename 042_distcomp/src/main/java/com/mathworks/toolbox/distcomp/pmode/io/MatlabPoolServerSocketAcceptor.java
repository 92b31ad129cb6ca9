/*
 * Accepts incoming connections for a matlabPool job by wrapping a PeerActiveAcceptor built from
 * the given accept info. getInfoToConnect and close pass straight through to that acceptor.
 * activelyAccept takes each accepted connection, reads the lab count carried by its remote peer
 * instance, switches the connection to the matlab pool process instance, and returns both
 * together. The local peer is kept only for logging and toString.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

/**
 * Server socket acceptor for matlabPool jobs
 */
final class MatlabPoolServerSocketAcceptor extends MatlabPoolAcceptor {

    /** Ref to local PeerActiveAcceptor */
    private final PeerActiveAcceptor fPeerAcceptor;

    /** Local peer instance */
    private MatlabPoolPeerInstance fLocalPeer;

    /**
     * Constructor
     * @param acceptorName name passed on to the underlying peer acceptor
     * @param localPeer representation of the peer this is representing
     * @param peerServerSocketAcceptInfo the accept info for the underlying peer acceptor
     * @throws PeerMessagingException
     */
    MatlabPoolServerSocketAcceptor(final String acceptorName, final MatlabPoolPeerInstance localPeer,
                                   final ServerSocketAcceptInfo peerServerSocketAcceptInfo)
        throws PeerMessagingException {
        fLocalPeer = localPeer;
        // The local peer is also handed to the underlying acceptor, so both share one peer
        // instance.
        fPeerAcceptor = new PeerActiveAcceptor(acceptorName, localPeer, peerServerSocketAcceptInfo);

        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "MatlabPoolServerSocketAcceptor " +
                               "(" + fLocalPeer + ") constructed.");
    }

    @Override
    ConnectInfo getInfoToConnect() {
        return fPeerAcceptor.getInfoToConnect();
    }

    @Override
    ConnectionManager.ConnectionAndNumberOfLabs activelyAccept() {
        final Connection connection = fPeerAcceptor.activelyAccept();
        if (connection != null) {
            // The cast assumes every accepted peer is a MatlabPoolPeerInstance; any other kind
            // throws ClassCastException here.
            final MatlabPoolPeerInstance remoteInstance =
                (MatlabPoolPeerInstance) connection.getRemoteInstance();
            // The lab count is read from the remote instance before the connection is switched
            // over.
            final int numLabs = remoteInstance.getNumberOfLabs();
            connection.switchToMatlabPoolProcessInstance();
            return new ConnectionManager.ConnectionAndNumberOfLabs(connection, numLabs);
        } else {
            // A null from the underlying acceptor is passed on unchanged, so callers must check
            // for null before using the result.
            return null;
        }
    }

    @Override
    void close() {
        fPeerAcceptor.close();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MatlabPoolServerSocketAcceptor{");
        sb.append(", fLocalPeer=").append(fLocalPeer);
        sb.append(", fPeerAcceptor=").append(fPeerAcceptor);
        sb.append('}');
        return sb.toString();
    }


}
