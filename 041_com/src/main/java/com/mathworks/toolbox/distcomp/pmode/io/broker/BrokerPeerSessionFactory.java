package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Factory for creating PeerSession to a broker
 */
final class BrokerPeerSessionFactory {
    
    /**
     * Static methods only, so the class is never instantiated.
     */
    private BrokerPeerSessionFactory() {
        
    }
    
    /**
     * Create a peer from the perspective of a broker client.
     * 
     * @param brokerClientInfo client-specific information describing the broker to be joined
     * 
     * @return {@link PeerInstance} representing the local broker client
     */
    static PeerInstance createPeerOfBroker(BrokerClientInfo brokerClientInfo) {
        Log.LOGGER.finest("brokerConnectInfo is " + brokerClientInfo.getConnectToBrokerInfo());
        // A new random UUID is made on every call. Two calls for the same broker give two distinct
        // local peers, even when they share the group UUID.
        UUID localUuid = UUID.randomUUID(); // Local peer
        // The UUID of the group we are trying to join
        UUID groupUuid = brokerClientInfo.getConnectToBrokerInfo().getGroupUUID();
        // The local peer is tagged with the MJS protocol and combines the group UUID from the
        // broker info with the new local UUID.
        final PeerInstance localInstance = new PeerInstance(ProtocolId.MJS, groupUuid, localUuid);
        return localInstance;
    }
    
    /**
     * Create a connection to the broker.
     * 
     * @param localInstance from {@link #createPeerOfBroker} representing the local broker client
     * @param brokerClientInfo Client-specific information about broker
     * @param logPrefix String included in log messages
     * @return Connection to the broker together with the connector used.
     * 
     * @throws PeerMessagingException If connection attempt failed.
     */
    static ConnectionAndConnector createConnectionToBroker(PeerInstance localInstance, BrokerClientInfo brokerClientInfo,
            String logPrefix) throws PeerMessagingException {
        Log.LOGGER.finest(logPrefix + ": Local peer id with broker is " + localInstance.getUuid());
        final PeerConnector connector = new PeerConnector();
        // The connect interval and timeout from brokerClientInfo bound this attempt. A failure
        // reaches the caller as PeerMessagingException, and no connection is returned.
        final Connection connection = connector.activelyConnectTo(brokerClientInfo.getConnectToBrokerInfo(),
                brokerClientInfo.getBrokerConnectInterval(), brokerClientInfo.getBrokerConnectTimeout(),
                localInstance);
        Log.LOGGER.fine(logPrefix + ": Connected to broker " + brokerClientInfo + " via " + connection);
        return new ConnectionAndConnector(connection, connector);
    }
    
    /**
     * Create a peer session based on the supplied connection.
     * 
     * @param localInstance obtained via {@link #createPeerOfBroker}
     * @param connection obtained via {@link #createConnectionToBroker}
     * @param acceptorOrConnector The connector used to establish the connection
     * @param logPrefix String included in log messages
     * 
     * @return {@link PeerSession}
     * @throws PeerSession.RemoteConnectionInitException If the connection could not be added to the session.
     */
    static PeerSession createPeerSessionWithBroker(PeerInstance localInstance, Connection connection,
            AcceptorOrConnector acceptorOrConnector, String logPrefix) throws PeerSession.RemoteConnectionInitException {
        final PeerSessionFatalErrorHandler fatalErrorHandler = new PeerSessionFatalErrorHandler();
        // The session starts with an empty set of communications.
        final Set communications = Collections.emptySet();
        // The join info comes from the established connection, not from brokerClientInfo.
        final PeerSession session = new PeerSession(connection.getJoinInfo(), localInstance, fatalErrorHandler,
                communications);
        // The connection is added only after the session exists. If adding it fails, the caller
        // gets RemoteConnectionInitException and the session is not returned.
        session.addConnection(connection, acceptorOrConnector);
        Log.LOGGER.finest(logPrefix + ":Created session " + session);
        return session;
    }
    
    /**
     * Pairs the connection with the connector that made it, because createPeerSessionWithBroker
     * needs both.
     */
    static class ConnectionAndConnector {
        private Connection fConnection;
        private AcceptorOrConnector fAcceptorOrConnector;
        
        ConnectionAndConnector(Connection connection, AcceptorOrConnector connector) {
            fConnection = connection;
            fAcceptorOrConnector = connector;
        }
        
        AcceptorOrConnector getAcceptorOrConnector() {
            return fAcceptorOrConnector;
        }
        
        public Connection getConnection() {
            return fConnection;
        }
    }
}
