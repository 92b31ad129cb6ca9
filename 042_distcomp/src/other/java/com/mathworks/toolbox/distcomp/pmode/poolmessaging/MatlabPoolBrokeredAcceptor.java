package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

/**
 * Acceptor that hands all work to a BrokeredActiveAcceptor created from the brokered accept info.
 */
final class MatlabPoolBrokeredAcceptor extends MatlabPoolAcceptor {

    /**
     * Acceptor that accepts connections through the broker.
     */
    private final BrokeredActiveAcceptor fBrokeredActiveAcceptor;

    private MatlabPoolPeerInstance fLocalPeer;

    /**
     * Creates a new acceptor that accepts connections through the broker described by the
     * supplied accept info.
     *
     * @param localInstance local instance as a Peer - used to accept connections from foreign peers
     * @param brokeredAcceptInfo the details of the proxy that we will connect with
     * @throws PeerMessagingException if there is a problem creating the brokered acceptor
     * @throws InterruptedException if interrupted while creating the brokered acceptor
     */
    MatlabPoolBrokeredAcceptor(final MatlabPoolPeerInstance localInstance,
                               final BrokeredAcceptInfo brokeredAcceptInfo) throws PeerMessagingException, InterruptedException {
        super(localInstance);
        fLocalPeer = localInstance;
        // Creation may block and can be interrupted. Any failure leaves the constructor, so no
        // half-built acceptor is ever returned.
        fBrokeredActiveAcceptor = BrokeredActiveAcceptor.createBrokeredActiveAcceptor(fLocalPeer, brokeredAcceptInfo);
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + this.fLocalPeer + ") constructed.");
    }

    @Override
    ConnectInfo getInfoToConnect() {
        return fBrokeredActiveAcceptor.getInfoToConnect();
    }

    @Override
    Connection activelyAccept() {
        // A PeerMessagingException turns into a null return after logging, so callers must treat
        // null as a failed accept. Runtime exceptions still propagate.
        Connection connection = null;
        try {
            connection = fBrokeredActiveAcceptor.activelyAccept();
        } catch (PeerMessagingException e) {
            Log.LOGGER.log(DistcompLevel.THREE, "activelyAccept() caught " + e.getMessage(), e);

        }
        return connection;
    }

    @Override
    void close() {
        fBrokeredActiveAcceptor.close();
    }

    @Override
    public String toString() {
        return "MatlabPoolBrokeredAcceptor{" +
               ", fLocalPeer=" + fLocalPeer +
               ", fBrokeredActiveAcceptor=" + fBrokeredActiveAcceptor +
               '}';
    }
}
