/*
 * Accepts pool connections through a broker by wrapping a BrokeredActiveAcceptor built from the
 * given accept info. The wrapped acceptor supplies the connect info handed to peers and performs
 * each single accept. It is also closed when this object closes. Failed accepts are logged and
 * turned into null.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

final class MatlabPoolBrokeredAcceptor extends MatlabPoolAcceptor {

    private MatlabPoolPeerInstance fLocalPeer;

    private final BrokeredActiveAcceptor fBrokeredActiveAcceptor;

    MatlabPoolBrokeredAcceptor(final MatlabPoolPeerInstance localInstance,
                               final BrokeredAcceptInfo brokeredAcceptInfo) throws PeerMessagingException, InterruptedException {
        super(localInstance);
        fLocalPeer = localInstance;
        // Exceptions from creation propagate out of the constructor, so no acceptor object is
        // produced when creation fails.
        fBrokeredActiveAcceptor =
            BrokeredActiveAcceptor.createBrokeredActiveAcceptor(fLocalPeer, brokeredAcceptInfo);
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fLocalPeer + ") constructed.");
    }

    @Override
    ConnectInfo getInfoToConnect() {
        return fBrokeredActiveAcceptor.getInfoToConnect();
    }

    @Override
    Connection activelyAccept() {
        try {
            // Accepts one connection per call. A PeerMessagingException is logged at level THREE
            // and null is returned, so callers must handle null rather than an exception.
            return fBrokeredActiveAcceptor.activelyAcceptOnce();
        } catch (PeerMessagingException e) {
            Log.LOGGER.log(DistcompLevel.THREE, "activelyAccept() caught " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void close() {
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
