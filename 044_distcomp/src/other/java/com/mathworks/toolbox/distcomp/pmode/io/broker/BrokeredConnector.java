/*
 * Connects to a peer through a broker. It builds a connection factory and a PeerActiveAcceptor
 * bound within the template's port range, then opens a peer session with the broker described by
 * the brokered connect info. Over that session it sends a BrokeredConnectReadyToAcceptMessage
 * carrying the acceptor's connect info and the lab count, and then blocks in activelyAccept until
 * a connection arrives or the accept timeout ends. Nested finally blocks shut down the broker
 * session before the acceptor is closed, on success and on failure alike.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;

import java.io.IOException;

/**
 * Sends a BrokeredConnectReadyToAcceptMessage through the outputs of the broker peer session.
 */
public class BrokeredConnector
{
    /**
     * Returns the connection produced by the active acceptor. Broker timeouts govern reaching the
     * broker, and acceptor timeouts govern waiting for the incoming connection; IOException or
     * CouldNotStartException from either stage propagates after cleanup.
     */
    public Connection activelyConnectTo(final ConnectInfo.BrokeredSocketConnectInfo clientSucceedsFirstInfo,
                                        final String localhost,
                                        final MatlabPoolPeerInstance clientSessionSourceNumberOfLabs,
                                        final int localPortToConnect,
                                        final long brokerTimeoutMilliseconds,
                                        final long brokerRetryIntervalMilliseconds,
                                        final long activeAccepterTimeoutMilliseconds,
                                        final long activeAccepterRetryIntervalMilliseconds)
            throws IOException, CouldNotStartException
    {

        // This label prefixes every log line of the attempt and is passed to the factory calls as
        // the connector's name, so one attempt's messages can be told apart from another's.
        String connectorString = this.getClass().getSimpleName() + " for " + clientSessionSourceNumberOfLabs;
        Log.LOGGER.finest(connectorString + " started activelyConnectTo " + clientSucceedsFirstInfo + " from " + localhost + " "
                + clientSessionSourceNumberOfLabs);


        // The factory takes the security description of the brokered info itself. The acceptor
        // created next instead gets the broker server socket's security description, along with
        // the min and max ports of the accept template and localPortToConnect.
        ConnectionFactory peerCLConnectionFactory = BrokerPeerSessionFactory
                .createConnectionFactoryForConnector(connectorString, clientSucceedsFirstInfo.getSecurityDescription());

        // Client - Set up to actively accept connection directly from clients.
        PeerConnectionSource.PeerActiveAcceptor peerActiveAcceptor = new PeerConnectionSource.PeerActiveAcceptor(localhost,
                clientSessionSourceNumberOfLabs,
                clientSucceedsFirstInfo.getGroupUUID(),
                clientSucceedsFirstInfo.getBrokeredConnectorAcceptInfoTemplate().getMinPort(),
                clientSucceedsFirstInfo.getBrokeredConnectorAcceptInfoTemplate().getMaxPort(),
                localPortToConnect,
                clientSucceedsFirstInfo.getServerSocketConnectInfoForBroker().getSecurityDescription(),
                peerCLConnectionFactory);
        Log.LOGGER.finest(connectorString + " created peerActiveAcceptor on " + localhost + " for " + clientSessionSourceNumberOfLabs);
        // The acceptor already exists here, so every later failure path reaches the finally that
        // closes it.
        try{
            return sendConnectInfoToBrokerAndActivelyAccept(clientSucceedsFirstInfo, localhost,
                    clientSessionSourceNumberOfLabs, brokerTimeoutMilliseconds, brokerRetryIntervalMilliseconds,
                    activeAccepterTimeoutMilliseconds, activeAccepterRetryIntervalMilliseconds, connectorString,
                    peerActiveAcceptor);
        } finally {
            // Runs whether the broker exchange returned a connection or threw.
            peerActiveAcceptor.close();
        }
    }

    /**
     * Performs the broker exchange in a fixed order: create the broker peer, connect to it, start
     * a session, announce the acceptor, then accept. The announcement goes out before
     * activelyAccept is called, so the broker has the acceptor's info before waiting begins.
     */
    private Connection sendConnectInfoToBrokerAndActivelyAccept(ConnectInfo.BrokeredSocketConnectInfo clientSucceedsFirstInfo,
                                                                String localhost,
                                                                MatlabPoolPeerInstance clientSessionSourceNumberOfLabs,
                                                                long brokerTimeoutMilliseconds,
                                                                long brokerRetryIntervalMilliseconds,
                                                                long activeAccepterTimeoutMilliseconds,
                                                                long activeAccepterRetryIntervalMilliseconds,
                                                                String connectorString,
                                                                PeerConnectionSource.PeerActiveAcceptor peerActiveAcceptor)
            throws IOException, CouldNotStartException
    {
        // The same server-socket info is used both to create the broker peer and to connect to it.
        ConnectInfo.ServerSocketConnectInfo serverSocketConnectInfoForBroker = clientSucceedsFirstInfo.getServerSocketConnectInfoForBroker();

        PeerInstance peerOfBroker = BrokerPeerSessionFactory.createPeerOfBroker(serverSocketConnectInfoForBroker);
        Log.LOGGER.fine(connectorString + " is " + peerOfBroker);

        // Reaching the broker is bounded by brokerTimeoutMilliseconds, with
        // brokerRetryIntervalMilliseconds passed as the retry spacing.
        Connection brokerConnection = BrokerPeerSessionFactory.createConnectionToBroker(peerOfBroker,
                serverSocketConnectInfoForBroker,
                brokerTimeoutMilliseconds,
                brokerRetryIntervalMilliseconds, connectorString );

        // The session is built on the connection just opened; the send below goes through its
        // output group.
        PeerSession brokerPeerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(peerOfBroker,
                brokerConnection, connectorString );
        Log.LOGGER.finest(connectorString + " Started PeerSession with broker on " + localhost + " for " + clientSessionSourceNumberOfLabs);
        // The try starts only after the session exists, so a failure while creating the connection
        // or the session skips normalShutdown.
        try {

            sendConnectInfoToBroker(localhost, clientSessionSourceNumberOfLabs, connectorString,
                    peerActiveAcceptor, brokerConnection, brokerPeerSession);

            // Blocks for up to activeAccepterTimeoutMilliseconds, using the given retry interval.
            // Its result, not the broker connection, is what the caller receives.
            Connection actuallyConnectedTo = peerActiveAcceptor.activelyAccept( activeAccepterTimeoutMilliseconds,
                                                                          activeAccepterRetryIntervalMilliseconds);

            Log.LOGGER.fine(connectorString + " Connected to " + actuallyConnectedTo + " from " + localhost + " for " + clientSessionSourceNumberOfLabs);

            return actuallyConnectedTo;

        } finally {
            // The broker session is only needed for the announcement, so it is shut down after the
            // accept finishes or fails.
            brokerPeerSession.normalShutdown();
            Log.LOGGER.finer(connectorString + " Shut down PeerSession " + brokerPeerSession  + " from " + localhost + " for " + clientSessionSourceNumberOfLabs);
        }
    }

    /**
     * Builds the ready-to-accept message from the acceptor's connect info and the instance's lab
     * count. It addresses the message to the remote end of the broker connection, which is the
     * broker side.
     */
    private void sendConnectInfoToBroker(String localhost, MatlabPoolPeerInstance clientSessionSourceNumberOfLabs,
                                         String connectorString, PeerConnectionSource.PeerActiveAcceptor peerActiveAcceptor,
                                         Connection brokerConnection, PeerSession brokerPeerSession)
    {
        BrokeredConnectReadyToAcceptMessage brokeredConnectReadyToAcceptMessage =
                new BrokeredConnectReadyToAcceptMessage(
                        peerActiveAcceptor.getInfoToConnect(),
                        clientSessionSourceNumberOfLabs.getNumberOfLabs());

        // Sends through the session's output group rather than the raw connection, naming the
        // broker's remote instance as the single target.
        brokerPeerSession.getOutputGroup().sendTo(
                brokerConnection.getRemoteInstance(),
                brokeredConnectReadyToAcceptMessage);

        Log.LOGGER.finer(connectorString + " Sent " + brokeredConnectReadyToAcceptMessage
                + " to broker from " + localhost + " for " + clientSessionSourceNumberOfLabs);
    }

}
