/*
 * Builds what a peer needs to talk to a broker, in the order it is used: a peer identity in the
 * broker's group, an active connection to the broker, and a peer session over that connection. The
 * class keeps no state and cannot be instantiated, and every step is a static call. Broker details
 * come from the BrokerClientInfo passed in, and the instance from the first step is the one given
 * to the later two.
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
import java.util.Set;
import java.util.UUID;

final class BrokerPeerSessionFactory
{
    private BrokerPeerSessionFactory()
    {}

    static PeerInstance createPeerOfBroker(final BrokerClientInfo brokerClientInfo)
    {
        // Each call makes a fresh random peer id, so peers sharing the group id taken from the
        // broker connect info still stay distinct.
        final UUID peerUuid = UUID.randomUUID();
        Log.LOGGER.finest("brokerConnectInfo is " + brokerClientInfo.getConnectToBrokerInfo());
        final UUID groupUUID = brokerClientInfo.getConnectToBrokerInfo().getGroupUUID();
        return new PeerInstance(ProtocolId.MJS, groupUUID, peerUuid);
    }

    static Connection createConnectionToBroker(final PeerInstance instance, final BrokerClientInfo brokerClientInfo, final String messagePrefix) throws PeerMessagingException
    {
        Log.LOGGER.finest(messagePrefix + ": Local peer id with broker is " + instance.getUuid());
        // Connects actively, retrying at the broker's connect interval until its connect timeout;
        // failure surfaces as PeerMessagingException.
        final Connection connection = new PeerConnector().activelyConnectTo(brokerClientInfo.getConnectToBrokerInfo(),
                                                                            brokerClientInfo.getBrokerConnectInterval(),
                                                                            brokerClientInfo.getBrokerConnectTimeout(),
                                                                            instance);
        Log.LOGGER.fine(messagePrefix + ": Connected to broker " + brokerClientInfo + " via " + connection);
        return connection;
    }

    static PeerSession createPeerSessionWithBroker(final PeerInstance peerInstance, final Connection brokerConnection, final String messagePrefix) throws PeerSession.RemoteConnectionInitException
    {
        final PeerSessionFatalErrorHandler errorHandler = new PeerSessionFatalErrorHandler();
        final Set dispDispatchers = Collections.emptySet();
        // The session is built on the connection's own join info with an empty dispatcher set, and
        // the connection is attached only after the session exists.
        final PeerSession peerSession = new PeerSession(brokerConnection.getJoinInfo(), peerInstance, errorHandler, dispDispatchers);
        peerSession.addConnection(brokerConnection);
        Log.LOGGER.finest(messagePrefix + ":Created session " + peerSession);
        return peerSession;
    }
}
