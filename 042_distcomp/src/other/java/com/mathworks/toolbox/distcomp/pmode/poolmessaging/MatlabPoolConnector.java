package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

/**
 * MatlabPoolConnector defines the interface of Connectors which can be created for MatlabPool, allowing
 * this class to be decoupled from specific implementations of underlying communication protocols.
 */
abstract class MatlabPoolConnector {

    /** The Instance (MatlabPoolInstance) of the lab in which this connector resides. */
    private final MatlabPoolPeerInstance fLocalInstance;

    /**
     * Creates a MatlabPoolConnector.
     * @param localInstance the Instance in which this Connector was created
     */
    MatlabPoolConnector(final MatlabPoolPeerInstance localInstance) {
        // buildLabConnManager creates the local instance before any connector is built.
        // Implementations may return null from activelyConnectTo when no connect info is
        // registered for the requested instance.
        fLocalInstance = localInstance;
    }

    /**
     * Retrieves the PeerInstance contained within this connector.
     * @return the PeerInstance associated with this lab.
     */
    public MatlabPoolPeerInstance getLocalInstance() { return fLocalInstance; }

    /**
     * Save the information that can be used to connect to the client.
     *
     * @param connectInfo what to use to connect to the client
     */
    abstract void registerClientConnectInfo(final ConnectInfo connectInfo);

    /**
     * Establishes a connection to the lab specified.
     * @param instance the lab representing the lab connected to
     * @return a newly established connection to the MatlabPoolAcceptor
     */
    abstract Connection activelyConnectTo(ProcessInstance instance) throws PeerMessagingException, InterruptedException;

    /**
     * Closes this connector.
     */
    abstract void close();
}
