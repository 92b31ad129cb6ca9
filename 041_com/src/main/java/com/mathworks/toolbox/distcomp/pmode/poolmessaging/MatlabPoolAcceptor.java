package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

/**
 * Base for the ways a pool peer takes incoming connections; it holds the local instance.
 */
abstract class MatlabPoolAcceptor implements AcceptorOrConnector {

    private final MatlabPoolPeerInstance fInstance;

    MatlabPoolAcceptor(final MatlabPoolPeerInstance instance) {
        fInstance = instance;
    }

    public MatlabPoolPeerInstance getLocalInstance() {
        return fInstance;
    }

    /**
     * Returns information about this acceptor, so that another instance can connect to it.
     *
     * @return The information needed for another instance to connect to this one
     */
    abstract ConnectInfo getInfoToConnect();

    /**
     * Waits for one incoming connection. Implementations may return null instead of throwing.
     */
    abstract Connection activelyAccept() throws InterruptedException;
}
