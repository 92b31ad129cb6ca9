/*
 * Builds the two ends of a pool connection from static factory methods. On the client side,
 * buildClientConnManager turns an AcceptInfo into an Acceptor that listens. On the lab side,
 * buildLabConnManager turns the client's ConnectInfo into a Connector that dials the client.
 * createClientPeerInstance and createAcceptInfo prepare the client identity and the accept
 * description that buildClientConnManager consumes. Each build or connect call first clears one
 * shared static slot, then stores any exception it catches there before rethrowing. The hasTrapped
 * and getTrapped queries therefore describe only the most recent such call.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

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
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

/**
 * Central class for connection setup. Use class to set up connections
 * from the client, and the labs. {@see Connection}
 */
public final class ConnectionManager
{
    /**
     * Every member is static, so this private constructor keeps the class from being instantiated.
     */
    private ConnectionManager() {
    }
    
    /**
     * Holds the last exception trapped by buildClientConnManager, buildLabConnManager or
     * Connector.activelyConnectTo. It stays null when the latest of those calls succeeded, because
     * each of them resets it on entry.
     */
    private static Throwable sThrowable = null;
    
    /**
     * @return an Acceptor that can be called to setup the side of the connection listening for the incoming connection.
     * @throws PeerMessagingException if there is a problem.
     * @throws InterruptedException if the call is interrupted.
     */
    public static Acceptor buildClientConnManager( final String aClientHostName,
                                                   final MatlabPoolPeerInstance aClientPeerInstance,
                                                   final AcceptInfo acceptInfo ) throws PeerMessagingException, InterruptedException {
        PackageInfo.LOGGER.log( DistcompLevel.SIX, "buildClientConnManager acceptInfo is " + acceptInfo );
        // Clearing first means a failure left over from an earlier call is not reported against
        // this one.
        sThrowable = null;
        try {
            final MatlabPoolAcceptor connectionManager;
            // The concrete type of acceptInfo selects the acceptor: a brokered acceptor or a
            // direct server-socket acceptor.
            if ( acceptInfo instanceof BrokeredAcceptInfo ) {
                final BrokeredAcceptInfo brokeredAcceptInfo = (BrokeredAcceptInfo) acceptInfo;
                connectionManager = new MatlabPoolBrokeredAcceptor( aClientPeerInstance, brokeredAcceptInfo );
            } else if ( acceptInfo instanceof ServerSocketAcceptInfo ) {
                final ServerSocketAcceptInfo serverSocketAcceptInfo = (ServerSocketAcceptInfo) acceptInfo;
                connectionManager = new MatlabPoolServerSocketAcceptor( aClientHostName, aClientPeerInstance, serverSocketAcceptInfo );
            } else {
                // A null acceptInfo fails both instanceof tests and then throws
                // NullPointerException from getClass(). Like this IllegalArgumentException, it is
                // a RuntimeException, so the catch below traps it too.
                throw new IllegalArgumentException(
                    "acceptInfo is a " + acceptInfo.getClass() + ", not a BrokeredAcceptInfo or a ServerSocketAcceptInfo" );
            }
            return new Acceptor(
                connectionManager );
        } catch ( PeerMessagingException e ) {
            // The exception is recorded and also rethrown, so the Java caller sees it and the
            // stored copy stays available to later queries.
            handleTrappedThrowable( e );
            throw e;
        } catch ( InterruptedException e ) {
            handleTrappedThrowable( e );
            throw e;
        } catch ( RuntimeException e ) {
            handleTrappedThrowable( e );
            throw e;
        }
    }
    
    /**
     * @return a Connector that can be called to connect this lab to the client.
     * @throws PeerMessagingException if there is a problem.
     */
    public static Connector buildLabConnManager( final int aLocalLabIndex,
                                                final int aNumberOfLabs,
                                                final String aClientHostName,
                                                final ConnectInfo aClientConnectInfo )
        throws PeerMessagingException {
        // Reset before any work, as in buildClientConnManager, so the trapped state reflects only
        // this call.
        sThrowable = null;
        try {
            PackageInfo.LOGGER.log( DistcompLevel.SIX, "buildLabConnManager clientConnectInfo is " + aClientConnectInfo );
            final MatlabPoolConnector connectionManager;
            // The lab's peer instance takes the group UUID from the client connect info, so lab
            // and client belong to the same group.
            final UUID pluginUUID = aClientConnectInfo.getGroupUUID();
            // Each lab gets a fresh random instance UUID, the process instance for its lab index,
            // and the total number of labs, which is later encoded in its handshake bootstrap.
            final MatlabPoolPeerInstance localPeerInstance =
                new MatlabPoolPeerInstance( pluginUUID, UUID.randomUUID(),
                    ProcessInstance.getLabInstance( aLocalLabIndex ), aNumberOfLabs );
            // Only BrokeredSocketConnectInfo selects the brokered connector; every other
            // ConnectInfo type goes to the plain socket connector.
            if ( aClientConnectInfo instanceof BrokeredSocketConnectInfo ) {
                connectionManager =
                    new MatlabPoolBrokeredConnector( localPeerInstance, aClientHostName,
                        aClientConnectInfo.getGroupUUID() );
            } else {
                connectionManager = new MatlabPoolSocketConnector( localPeerInstance );
            }
            final Connector connector = new Connector( connectionManager );
            // The client's connect info is registered before the Connector is returned. In the
            // brokered connector it is stored under the client process instance, which is the key
            // activelyConnectTo later looks up.
            connector.registerClientConnectInfo( aClientConnectInfo );

            return connector;
        } catch ( PeerMessagingException e ) {
            handleTrappedThrowable( e );
            throw e;
        } catch ( RuntimeException e ) {
            handleTrappedThrowable( e );
            throw e;
        }
    }
    
    /**
     * Both UUIDs are fresh and random, so each client starts a new group. The number of labs is -1
     * because a client does not stand for a lab.
     */
    public static MatlabPoolPeerInstance createClientPeerInstance() {
        final UUID pluginUUID = UUID.randomUUID();
        final UUID uuid = UUID.randomUUID();
        return new MatlabPoolPeerInstance( pluginUUID, uuid, ProcessInstance.getClientInstance(), -1 );
    }
    
    /**
     * A non-null aTemplate produces a BrokeredAcceptInfo: acceptInfoTemplate, which must then be
     * non-null, is specialised for the group and wrapped with a BrokerClientInfo built from
     * aTemplate. A null aTemplate produces a direct ServerSocketAcceptInfo over the given port
     * range.
     */
    public static AcceptInfo createAcceptInfo( final MatlabPoolPeerInstance aClientPeerInstance,
                                               final int aPortRangeMin, final int aPortRangeMax,
                                               final int aLingerTimeoutMillis, final ServerSocketConnectInfo aTemplate,
                                               final ServerSocketAcceptInfo acceptInfoTemplate, final boolean aUseSSL,
                                               final long aInitialConnectTimeoutMs, final long aHandShakeTimeout ) {
        AcceptorSecurityDescription acceptorSecurityDescription;
        // The SSL description is keyed on the client's group UUID plus a fixed prefix string. It
        // feeds only the brokered branch below.
        if ( aUseSSL ) {
            acceptorSecurityDescription =
                BrokeredAcceptorSSLSecurityDescription.createAcceptorSSLSecurityDescription(
                    aClientPeerInstance.getGroupUuid(), "MATLABPOOL-" );
        } else {
            acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        }
        if ( aTemplate != null ) {
            PackageInfo.LOGGER.log( DistcompLevel.SIX, "buildClientConnManager brokerServerSocketConnectInfo is " + aTemplate );
            final ServerSocketAcceptInfo serverSocketAcceptInfo =
                acceptInfoTemplate.createFromTemplate( aClientPeerInstance.getGroupUuid(), acceptorSecurityDescription,
                    aHandShakeTimeout );
            final BrokerClientInfo brokerClientInfo =
                new BrokerClientInfo( aTemplate, aInitialConnectTimeoutMs, aHandShakeTimeout );
            return new BrokeredAcceptInfo( aClientPeerInstance.getGroupUuid(), brokerClientInfo,
                aInitialConnectTimeoutMs, aHandShakeTimeout, serverSocketAcceptInfo );
        } else {
            PackageInfo.LOGGER.log( DistcompLevel.SIX, "buildClientConnManager using new code path" );
            // The direct server-socket branch builds its own plain security description rather
            // than reusing the one chosen above.
            final AcceptorPlainSecurityDescription newAcceptorSecurityDescription =
                new AcceptorPlainSecurityDescription();
            return new ServerSocketAcceptInfo( aClientPeerInstance.getGroupUuid(), aPortRangeMin, aPortRangeMax,
                0, 1, aLingerTimeoutMillis, newAcceptorSecurityDescription, aHandShakeTimeout );
        }

    }
    
    /**
     * This overload always returns a direct ServerSocketAcceptInfo with a plain security
     * description. It never builds a brokered accept info.
     */
    public static AcceptInfo createAcceptInfo( final MatlabPoolPeerInstance aClientPeerInstance,
                                               final int aPortRangeMin, final int aPortRangeMax,
                                               final int aLingerTimeoutMillis, final boolean aUseSSL,
                                               final long aHandShakeTimeout ) {
        PackageInfo.LOGGER.log( DistcompLevel.SIX, "buildClientConnManager using new code path" );
        final AcceptorPlainSecurityDescription acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        return new ServerSocketAcceptInfo( aClientPeerInstance.getGroupUuid(), aPortRangeMin, aPortRangeMax,
            0, 1, aLingerTimeoutMillis, acceptorSecurityDescription, aHandShakeTimeout );
    }
    
    /**
     * Stores the throwable for later queries and logs it with its stack trace at level TWO.
     */
    private static void handleTrappedThrowable(Throwable t) {
        sThrowable = t;
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Trapped Throwable before returning to Matlab.", t );
    }
    
    public static boolean hasTrappedThrowable() {
        return sThrowable != null;
    }
    
    /**
     * True only if the last trapped throwable is a HandShake.HandShakeException or a subclass of
     * it. This lets a caller tell handshake failures apart from other connection errors.
     */
    public static boolean hasTrappedHandshakeException() {
        if( hasTrappedThrowable() ) {
            return sThrowable instanceof HandShake.HandShakeException;
        } else {
            return false;
        }
    }
    
    public static Throwable getTrappedThrowable() {
        return sThrowable;
    }
    
    /**
     * Wraps whichever acceptor buildClientConnManager chose behind one public type. The private
     * constructor means that factory is the only way to obtain one.
     */
    public static final class Acceptor
    {
        private final MatlabPoolAcceptor fMatlabPoolAcceptor;

        private Acceptor( final MatlabPoolAcceptor aMatlabPoolAcceptor )
        {
            fMatlabPoolAcceptor = aMatlabPoolAcceptor;
        }

        public ConnectInfo getInfoToConnect()
        {
            return fMatlabPoolAcceptor.getInfoToConnect();
        }
 
        /**
         * Wait for an accept to happen.
         * @return a Connection, or null if none made.
         */
        public ConnectionAndNumberOfLabs activelyAccept()
        {
            // A null result means no connection was made. The brokered acceptor also returns null
            // when the accept fails with a PeerMessagingException.
            return fMatlabPoolAcceptor.activelyAccept();
        }

        public void close()
        {
            fMatlabPoolAcceptor.close();
        }

        @Override
        public String toString()
        {
            return "Acceptor{" +
                "fMatlabPoolAcceptor=" + fMatlabPoolAcceptor +
                '}';
        }
    }

    /**
     * Pairs an accepted Connection with the number of labs announced by the remote peer. The
     * package-private constructor lets the acceptors in this package create it.
     */
    public static final class ConnectionAndNumberOfLabs
    {
        private final Connection fConnection;
        private final int fNumberOfLabs;

        ConnectionAndNumberOfLabs( final Connection aConnection, final int aNumberOfLabs )
        {
            fConnection = aConnection;
            fNumberOfLabs = aNumberOfLabs;
        }

        public Connection getConnection()
        {
            return fConnection;
        }

        public int getNumberOfLabs()
        {
            return fNumberOfLabs;
        }
    }

    /**
     * Wraps the lab-side connector chosen by buildLabConnManager. Its private constructor and
     * private register method are reachable from the enclosing class because Java lets an outer
     * class use a nested class's private members.
     */
    public static final class Connector
    {
        private final MatlabPoolConnector fMatlabPoolConnector;

        private Connector( final MatlabPoolConnector aMatlabPoolConnector )
        {
            fMatlabPoolConnector = aMatlabPoolConnector;
        }

        /**
         * Assume the client is already connecting from the client address.
         */
        private ProcessInstance registerClientConnectInfo( final ConnectInfo aClientConnectInfo )
        {
            // Returns the process instance the info was registered under. buildLabConnManager
            // ignores that value.
            return fMatlabPoolConnector.registerClientConnectInfo( aClientConnectInfo );
        }

        /**
         * Connect to the client if it is listening.
         * @param aPeerInstance peer instance to connect to.
         * @return a Connection.
         * @throws PeerMessagingException if there is a problem.
         * @throws InterruptedException if the actively connect is interrupted.
         */
        public Connection activelyConnectTo( final ProcessInstance aPeerInstance )
            throws PeerMessagingException, InterruptedException
        {
            // Clears the shared trapped slot. An InterruptedException is not caught here, so it
            // propagates without being recorded.
            sThrowable = null;
            try {
                PackageInfo.LOGGER.log( DistcompLevel.SIX, "activelyConnectTo(" + aPeerInstance + ")" );
                final Connection connect = fMatlabPoolConnector.activelyConnectTo( aPeerInstance );
                PackageInfo.LOGGER.log( DistcompLevel.SIX, "activelyConnectTo will return " + connect );
                return connect;
            } catch( PeerMessagingException ex ) {
                handleTrappedThrowable(ex);
                throw ex;
            } catch( RuntimeException ex ) {
                handleTrappedThrowable(ex);
                throw ex;
            }
        }

        public void close()
        {
            // Delegates directly. For the brokered connector this call does nothing.
            fMatlabPoolConnector.close();
        }

        @Override
        public String toString()
        {
            return "Connector{" +
                "fMatlabPoolConnector=" + fMatlabPoolConnector +
                '}';
        }
    }
}
