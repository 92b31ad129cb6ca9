/*
 * Base type for the pool's outgoing connection strategies. It keeps the local peer instance and
 * defines a two-step contract: register a peer's connect info, then actively connect to that peer.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

abstract class MatlabPoolConnector implements AcceptorOrConnector {

    private final MatlabPoolPeerInstance fLocalInstance;

    MatlabPoolConnector(final MatlabPoolPeerInstance localInstance) {
        fLocalInstance = localInstance;
    }

    public MatlabPoolPeerInstance getLocalInstance() {
        return fLocalInstance;
    }


    /**
     * Must be called for a peer before activelyConnectTo targets it.
     */
    abstract void registerConnectInfo(final ConnectInfo connectInfo,
                                      final ProcessInstance otherInstance);

    abstract Connection activelyConnectTo(final ProcessInstance otherInstance)
        throws InterruptedException, PeerMessagingException;
}
