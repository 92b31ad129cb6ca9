package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerClientInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

/**
 * ConnectionManager provides a mechanism for classes within the protocol to build connections
 * without knowing about specific classes or implementations of transport protocols that will be used
 * to support the connections.
 */
public final class ConnectionManager {

    // It is not permitted to instantiate this class; all members are static.
    private ConnectionManager() {
    }

    /**
     * Acceptor is a wrapper class for a MatlabPoolAcceptor.
     *
     * <p>Clients of the messaging system must use the class to accept connections.</p>
     */
    public static final class Acceptor {

        /** An implementation to actually use to accept the peer - allowing this class to be decoupled
         * from specific implementations of underlying communication protocols. */
        private final MatlabPoolAcceptor fMatlabPoolAcceptor;

        /**
         * Creates an acceptor.
         * @param matlabPoolAcceptor an implementation to actually use to accept the peer - allowing
         * this class to be decoupled from specific implementations of underlying communication protocols
         */
        private Acceptor(final MatlabPoolAcceptor matlabPoolAcceptor) {
            fMatlabPoolAcceptor = matlabPoolAcceptor;
        }

        /**
         * Retrieves an opaque object containing enough information to be able to create a
         * {@link ConnectionManager#buildLabConnManager(int, int, String, com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo)}
         * from another lab.
         * @return an opaque object that can be passed (e.g. through spmd communication) to
         * another lab to enable that lab to contact this lab
         */
        public ConnectInfo getInfoToConnect() {
            return fMatlabPoolAcceptor.getInfoToConnect();
        }

        /**
         * Retrieves the PeerInstance contained within this acceptor.
         * @return the PeerInstance associated with this lab.
         */
        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolAcceptor.getLocalInstance();
        }

        /**
         * Accept and return a Connection from another lab (which contains the details of the lab's
         * PeerInstance that connected).
         *
         * @return a Connection from another lab, or null if no connection could be established
         */
        public Connection activelyAccept() {
            // Returns null rather than throwing when no connection is made, because the brokered
            // acceptor logs and swallows PeerMessagingException. Callers must check for null.
            return fMatlabPoolAcceptor.activelyAccept();
        }

        /**
         * Closes the underlying acceptor.
         */
        public void close() {
            fMatlabPoolAcceptor.close();
        }

        @Override
        public String toString() {
            return "Acceptor{" +
                   "fMatlabPoolAcceptor=" + fMatlabPoolAcceptor +
                   '}';
        }
    }

    /**
     * Connector is a wrapper class for a {@link MatlabPoolConnector}.
     */
    public static final class Connector {

        /** An implementation to actually use to make connections - allowing this class to be decoupled
         * from specific implementations of underlying communication protocols. */
        private final MatlabPoolConnector fMatlabPoolConnector;

        /**
         * Creates a connector.
         * @param matlabPoolConnector an implementation to actually use to make connections - allowing
         * this class to be decoupled from specific implementations of underlying communication protocols
         */
        private Connector(final MatlabPoolConnector matlabPoolConnector) {
            fMatlabPoolConnector = matlabPoolConnector;
        }

        /**
         * An opaque object containing enough information to be able to connect to a MatlabPoolAcceptor
         * from this connector, for it to receive Connections that contain the PeerInstance for this
         * Connector's lab.
         * @param clientConnectInfo a MatlabPoolInfoToConnect, which was derived from an acceptor (possibly
         * in a different lab) and transmitted to this lab via some sort of transport (e.g. spmd)
         */
        private void registerClientConnectInfo(final ConnectInfo clientConnectInfo) {
            // Forwarded as given. The brokered connector may swap the client host before storing
            // it.
            fMatlabPoolConnector.registerClientConnectInfo(clientConnectInfo);
        }

        /**
         * Accepts a ProcessInstance and returns a Connection (which contains details of the Instance which
         * has connected.)
         *
         * @param instance to connect
         * @return Connection to the lab
         * @throws PeerMessagingException if any error establishing the connection
         * @throws InterruptedException if interrupted while waiting to connect
         */
        public Connection activelyConnectTo(final ProcessInstance instance) throws PeerMessagingException, InterruptedException {
            // PeerMessagingException and runtime exceptions are logged and rethrown unchanged.
            // InterruptedException is not caught and passes through without being logged.
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + instance + ")");
                final Connection connection = fMatlabPoolConnector.activelyConnectTo(instance);
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo will return " + connection);
                return connection;

            } catch (PeerMessagingException e) {
                handleTrappedThrowable(e);
                throw e;

            } catch (RuntimeException e) {
                handleTrappedThrowable(e);
                throw e;
            }
        }

        /**
         * Closes the underlying connector.
         */
        public void close() {
            // For the brokered connector this does nothing.
            fMatlabPoolConnector.close();
        }

        /**
         * Retrieves the PeerInstance contained within this connector.
         * @return the PeerInstance associated with this lab.
         */
        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolConnector.getLocalInstance();
        }

        @Override
        public String toString() {
            return "Connector{" +
                   "fMatlabPoolConnector=" + fMatlabPoolConnector +
                   '}';
        }
    }

    /**
     * Builds a connection manager for the host of the current lab.
     * @param localLabIndex index of the local lab
     * @param numberOfLabs number of labs in the MatlabPool
     * @param hostname name of current host
     * @param clientConnectInfo the information from the client - where and how to connect to it
     * @return a Connector that can be used to actively connect into the MatlabPool
     * @throws PeerMessagingException if we fail to build the connection manager.
     */
    public static Connector buildLabConnManager(final int localLabIndex, final int numberOfLabs, final String hostname,
                                                final ConnectInfo clientConnectInfo)
            throws PeerMessagingException {

        try {

            Log.LOGGER.log(DistcompLevel.SIX, "buildLabConnManager clientConnectInfo is " + clientConnectInfo);
            final MatlabPoolPeerInstance localInstance;
            {
                // The lab joins the group named in the client's connect info, so the client and
                // all labs share one group UUID. Each lab still gets a fresh random UUID of its
                // own.
                final UUID groupUuid = clientConnectInfo.getGroupUUID();
                final UUID localInstanceUuid = UUID.randomUUID();
                localInstance = new MatlabPoolPeerInstance(groupUuid, localInstanceUuid, localLabIndex, numberOfLabs);
            }

            // Awkwardly need access to the local instance at the point we build this manager so we need to retrieve it.
            final MatlabPoolConnector matlabPoolConnector;
            // Only brokered connect info selects the brokered connector. Any other ConnectInfo
            // type goes to the plain socket connector without further checks.
            if (clientConnectInfo instanceof BrokeredSocketConnectInfo) {
                matlabPoolConnector = new MatlabPoolBrokeredConnector(localInstance, hostname, clientConnectInfo.getGroupUUID(), numberOfLabs);

            } else {
                matlabPoolConnector = new MatlabPoolSocketConnector(localInstance);
            }

            // Registration must follow construction. The connector needs the local instance first,
            // and activelyConnectTo finds the client only after its connect info has been stored.
            final Connector connector = new Connector(matlabPoolConnector);
            connector.registerClientConnectInfo(clientConnectInfo);
            return connector;

        } catch (PeerMessagingException e) {
            handleTrappedThrowable(e);
            throw e;

        } catch (RuntimeException e) {
            handleTrappedThrowable(e);
            throw e;
        }
    }

    /**
     * Builds the client-side acceptor from accept info made by createAcceptInfo. The concrete
     * acceptor follows the runtime type of acceptInfo. Any other type gives an
     * IllegalArgumentException. A null acceptInfo fails with NullPointerException when the message
     * calls getClass. Either exception is logged and rethrown like any other runtime exception.
     */
    public static Acceptor buildClientConnManager(final String proposedAcceptAddress,
                                                  final MatlabPoolPeerInstance clientInstance,
                                                  final AcceptInfo acceptInfo)
            throws PeerMessagingException, InterruptedException {

        Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager acceptInfo is " + acceptInfo);
        try {
            final MatlabPoolAcceptor matlabPoolAcceptor;
            if (acceptInfo instanceof BrokeredAcceptInfo) {
                final BrokeredAcceptInfo brokeredAcceptInfo = (BrokeredAcceptInfo) acceptInfo;
                matlabPoolAcceptor = new MatlabPoolBrokeredAcceptor(clientInstance,
                                                                    brokeredAcceptInfo);

            } else if (acceptInfo instanceof ServerSocketAcceptInfo) {
                final ServerSocketAcceptInfo serverSocketAcceptInfo = (ServerSocketAcceptInfo) acceptInfo;
                matlabPoolAcceptor = new MatlabPoolServerSocketAcceptor(proposedAcceptAddress,
                                                                        clientInstance,
                                                                        serverSocketAcceptInfo);

            } else {
                throw new IllegalArgumentException("acceptInfo is a " + acceptInfo.getClass() + ", not a BrokeredAcceptInfo or a ServerSocketAcceptInfo");
            }
            return new Acceptor(matlabPoolAcceptor);
        } catch (PeerMessagingException e) {
            handleTrappedThrowable(e);
            throw e;

        } catch (InterruptedException e) {
            handleTrappedThrowable(e);
            throw e;

        } catch (RuntimeException e) {
            handleTrappedThrowable(e);
            throw e;
        }
    }

    /**
     * A client belongs to no lab, so it uses -1 for both the index and the count. Each call starts
     * a new group, and createAcceptInfo stamps this group UUID into the accept info.
     */
    public static MatlabPoolPeerInstance createClientPeerInstance() {
        final UUID groupUUID = UUID.randomUUID();
        final UUID clientUUID = UUID.randomUUID();
        return new MatlabPoolPeerInstance(groupUUID, clientUUID, -1, -1);
    }

    /**
     * Picks the accept path from brokerSocketConnectInfo. When it is non-null, the result is a
     * brokered accept info wrapping a server-socket template. When it is null, the result is a
     * server-socket accept info that always carries plain security, whatever useSSL says.
     */
    public static AcceptInfo createAcceptInfo(final MatlabPoolPeerInstance clientInstance,
                                              final int localLabIndex,
                                              final int localNumLabs,
                                              final int maxConnectAttempts,
                                              final ServerSocketConnectInfo brokerSocketConnectInfo,
                                              final ServerSocketAcceptInfo serverSocketAcceptInfo,
                                              final boolean useSSL,
                                              final long timeoutInMillis,
                                              final long connectTimeout,
                                              final int acceptBacklog) {

        final AcceptorSecurityDescription acceptorSecurityDescription;
        if (useSSL) {
            // Every acceptor in one group gets its SSL description from the same group UUID and
            // this fixed prefix.
            final String portPasswordPrefix = "MATLABPOOL-";
            acceptorSecurityDescription = BrokeredAcceptorSSLSecurityDescription.createAcceptorSSLSecurityDescription(clientInstance.getGroupUuid(), portPasswordPrefix);
        } else {
            acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        }

        if (brokerSocketConnectInfo != null) {
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager brokerServerSocketConnectInfo is " + brokerSocketConnectInfo);
            // Copies the server-socket template with this group's UUID, security description and
            // connect timeout. On this path serverSocketAcceptInfo must be non-null.
            final ServerSocketAcceptInfo serverSockAcceptInfo = serverSocketAcceptInfo.createFromTemplate(clientInstance.getGroupUuid(),
                                                                                                          acceptorSecurityDescription,
                                                                                                          connectTimeout);
            final BrokerClientInfo brokerClientInfo = new BrokerClientInfo(brokerSocketConnectInfo, timeoutInMillis, connectTimeout);
            return new BrokeredAcceptInfo(clientInstance.getGroupUuid(),
                                          brokerClientInfo,
                                          timeoutInMillis,
                                          connectTimeout,
                                          acceptBacklog,
                                          serverSockAcceptInfo);
        } else {
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using new code path");
            final AcceptorPlainSecurityDescription acceptorPlainSecurityDescription = new AcceptorPlainSecurityDescription();
            return new ServerSocketAcceptInfo(clientInstance.getGroupUuid(),
                                              localLabIndex,
                                              localNumLabs,
                                              0,
                                              1,
                                              maxConnectAttempts,
                                              acceptorPlainSecurityDescription,
                                              connectTimeout,
                                              acceptBacklog);
        }
    }

    /**
     * Always gives a plain server-socket accept info, the same as the broker-less branch above.
     * useSSL does not change the result.
     */
    public static AcceptInfo createAcceptInfo(final MatlabPoolPeerInstance clientInstance,
                                              final int localLabIndex,
                                              final int localNumLabs,
                                              final int maxConnectAttempts,
                                              final boolean useSSL,
                                              final long connectTimeout,
                                              final int acceptBacklog) {
        Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using new code path");
        final AcceptorPlainSecurityDescription acceptorPlainSecurityDescription = new AcceptorPlainSecurityDescription();
        return new ServerSocketAcceptInfo(clientInstance.getGroupUuid(),
                                          localLabIndex,
                                          localNumLabs,
                                          0,
                                          1,
                                          maxConnectAttempts,
                                          acceptorPlainSecurityDescription,
                                          connectTimeout,
                                          acceptBacklog);
    }

    /**
     * Logs at level TWO with the stack trace. Callers always rethrow afterwards, so nothing is
     * swallowed or wrapped.
     */
    private static void handleTrappedThrowable(final Throwable throwable) {
        Log.LOGGER.log(DistcompLevel.TWO, "Throwable thrown to Matlab.", throwable);
    }

}
