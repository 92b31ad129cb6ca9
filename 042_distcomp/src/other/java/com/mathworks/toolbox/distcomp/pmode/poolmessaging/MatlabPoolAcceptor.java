package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

/**
 * MatlabPoolAcceptor defines the interface of Acceptors which can be created for MatlabPool, allowing
 * this class to be decoupled from specific implementations of underlying communication protocols.
 */
abstract class MatlabPoolAcceptor {

    /** The Instance (MatlabPoolInstance) of the lab in which this acceptor resides. */
    private final MatlabPoolPeerInstance fInstance;

    /**
     * Creates a MatlabPoolAcceptor.
     * @param instance the Instance in which this Acceptor was created
     */
    MatlabPoolAcceptor(final MatlabPoolPeerInstance instance) {
        // Subclasses hand this same instance to their transport, so getLocalInstance matches the
        // identity that is sent to peers. activelyAccept implementations may return null when no
        // connection is made.
        fInstance = instance;
    }

    /**
     * Retrieves the PeerInstance contained within this acceptor.
     * @return the PeerInstance associated with this lab.
     */
    public MatlabPoolPeerInstance getLocalInstance() { return fInstance; }

    /**
     * An opaque object that contains enough information to allow the contacted side of the
     * connection to be able to create a matching MatlabPoolConnector which allows the
     * connection to be made.
     * @return the information needed to connect to this acceptor
     */
    abstract ConnectInfo getInfoToConnect();

    /**
     * Establishes a connection from a remote ProcessInstance (also expected to be using this code).
     * @return a newly established Connection to the other ProcessInstance
     */
    abstract Connection activelyAccept();

    /**
     * Closes this acceptor.
     */
    abstract void close();
}
