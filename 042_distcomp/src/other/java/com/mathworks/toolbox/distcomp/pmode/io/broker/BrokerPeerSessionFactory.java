/*
 * Static helpers that set up a client's link to the broker in three steps. createPeerOfBroker
 * builds the PeerInstance standing for the broker. createConnectionToBroker opens a Connection
 * using the connect info, interval and timeout from BrokerClientInfo. createPeerSessionWithBroker
 * wraps that connection in a PeerSession. Each step takes the result of the one before, so they
 * must run in that order.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static com.mathworks.toolbox.distcomp.pmode.io.broker.Log.LOGGER;

/**
 * Factory for creating a {@link PeerInstance} to a broker server and creating
 * a {@link PeerSession} to that instance.
 */
final class BrokerPeerSessionFactory {
    /**
     * Private constructor: the class has only static methods and is never instantiated.
     */
    private BrokerPeerSessionFactory() {}

    static PeerInstance createPeerOfBroker(final BrokerClientInfo brokerClientInfo) {
        // A new random UUID on each call, so two calls with the same BrokerClientInfo give peers
        // with different IDs; the group UUID comes from the broker's connect info.
        final UUID brokerUuid = UUID.randomUUID();
        LOGGER.finest("brokerConnectInfo is " + brokerClientInfo.getConnectToBrokerInfo());
        final UUID remoteGroupUUID = brokerClientInfo.getConnectToBrokerInfo().getGroupUUID();
        return new PeerInstance(ProtocolId.MJS, remoteGroupUUID, brokerUuid);
    }

    static Connection createConnectionToBroker(final PeerInstance brokerPeer, final BrokerClientInfo brokerClientInfo,
                                               final String loggingPrefix)
        throws PeerMessagingException {
        LOGGER.finest(loggingPrefix + ": Local peer id with broker is " + brokerPeer.getUuid());
        // The interval and timeout are passed to PeerConnector.activelyConnectTo as they are; its
        // PeerMessagingException goes straight to the caller.
        final Connection brokerConnection =
            new PeerConnector().activelyConnectTo(brokerClientInfo.getConnectToBrokerInfo(),
                brokerClientInfo.getBrokerConnectInterval(), brokerClientInfo.getBrokerConnectTimeout(),
                brokerPeer);
        LOGGER.fine(loggingPrefix + ": Connected to broker " + brokerClientInfo + " via " + brokerConnection);
        return brokerConnection;
    }

    static PeerSession createPeerSessionWithBroker(final PeerInstance brokerPeer, final Connection brokerConnection,
                                                   final String loggingPrefix) {
        final PeerSessionFatalErrorHandler errorHandler = new PeerSessionFatalErrorHandler();
        final Set<Connection> connections = new HashSet<Connection>();
        connections.add(brokerConnection);
        // The session starts with only the broker connection and no peer instances, and reports
        // errors to a PeerSessionFatalErrorHandler.
        final Set<PeerInstance> peerInstances = Collections.emptySet();
        final PeerSession toBrokerSession = new PeerSession(brokerPeer, errorHandler, peerInstances, connections);
        LOGGER.finest(loggingPrefix + ":Created session " + toBrokerSession);
        return toBrokerSession;
    }

}
