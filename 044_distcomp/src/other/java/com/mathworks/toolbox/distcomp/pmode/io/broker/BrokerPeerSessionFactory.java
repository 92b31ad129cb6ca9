/*
 * Builds what a MATLAB needs to exchange messages with the broker: a new peer identity, a
 * connection to the broker's socket, and a PeerSession that wraps that single connection.
 * BrokeredActiveAcceptor calls the three builders in that order, and each result feeds the next.
 * createConnectionFactoryForConnector is also used for the later connections to labs, and it only
 * ever returns a plain connection factory.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SecurityDescription;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLException;

/**
 * A factory which creates the things needed to pass messages with the broker.
 */
final class BrokerPeerSessionFactory {
    /**
     * Holds only static helpers, so no instances are made.
     */
    private BrokerPeerSessionFactory() {
    }

    /**
     * Creates a PeerInstance to represent the local MATLAB in peer-peer communication with the broker.
     */
    static PeerInstance createPeerOfBroker(final ConnectInfo.ServerSocketConnectInfo brokerConnectInfo) {
        // Each call makes a new random peer UUID. Every acceptor therefore shows up as its own
        // peer inside the broker's group UUID.
        final UUID uuid = UUID.randomUUID();
        Log.LOGGER.finest("brokerConnectInfo is " + brokerConnectInfo);
        final UUID brokerGroupUUID = brokerConnectInfo.getGroupUUID();
        return new PeerInstance(brokerGroupUUID, uuid);
    }

    /**
     * Creates the initial Connection to the broker given a PeerInstance and some connection information.
     */
    static Connection createConnectionToBroker(final PeerInstance localPeerWithBroker,
                                               final ConnectInfo.ServerSocketConnectInfo brokerConnectInfo,
                                               final long connectTimeout,
                                               final long brokerConnectTimeout,
                                               final String logId) throws IOException, CouldNotStartException {
        Log.LOGGER.fine(logId + ": Local peer id with broker is " + localPeerWithBroker.getUuid());
        // The connector joins the broker's group with a factory chosen from the broker's security
        // description. An SSL description makes this throw UnsupportedOperationException before
        // any socket is opened.
        final PeerConnectionSource.PeerConnector peerConnector =
                new PeerConnectionSource.PeerConnector(localPeerWithBroker,
                        brokerConnectInfo.getGroupUUID(),
                        createConnectionFactoryForConnector(logId, brokerConnectInfo.getSecurityDescription()));
        // Both timeouts go to the connector here. The lab connections in BrokeredActiveAcceptor
        // use the overload that takes only an address.
        final Connection connectionToBroker =
                peerConnector.activelyConnectTo(brokerConnectInfo.getSocketAddress(),
                        connectTimeout, brokerConnectTimeout);
        Log.LOGGER.finest(logId + ": Connected to broker " + brokerConnectInfo +
                " via " + connectionToBroker);
        return connectionToBroker;
    }
    
    /**
     * Wraps a Connection in a PeerSession so that messages can be sent and received over the Connection.
     */
    static PeerSession createPeerSessionWithBroker(final PeerInstance localPeerWithBroker,
                                                   final Connection connectionToBroker, final String logId) throws CouldNotStartException {
        final PeerSessionFatalErrorHandler peerSessionFatalErrorHandler = new PeerSessionFatalErrorHandler();

        final Set<Connection> connectionsToBroker = new HashSet<Connection>();
        connectionsToBroker.add(connectionToBroker);
        // There are no accept channels, so this session only uses the one outgoing connection to
        // the broker and does not listen for incoming peers.
        final Set acceptChannels = Collections.emptySet();
        final PeerSession brokerPeerSession =
                new PeerSession(localPeerWithBroker,
                        peerSessionFatalErrorHandler, acceptChannels, connectionsToBroker);

        Log.LOGGER.finest(logId + ":Created session " + brokerPeerSession);
        return brokerPeerSession;
    }

    static ConnectionFactory createConnectionFactoryForConnector(final String logId,
                                                                 final SecurityDescription securityDescription) throws SSLException {
        // Any description other than SSLSecurityDescription, including null (instanceof is false
        // for null), gives a PlainConnectionFactory.
        if (securityDescription instanceof SSLSecurityDescription) {
            throw new UnsupportedOperationException(logId + " attempting to use SSL, which isn't supported yet.");
        }
        return new PlainConnectionFactory();
    }
}
