/*
 * Builds the endpoints a pool session uses to connect peers. The lab side gets a Connector
 * wrapping either a brokered or a plain socket connector, and the client side gets an Acceptor
 * wrapping either a brokered or a server-socket acceptor; in each case the runtime type of the
 * supplied connect or accept info picks the implementation. The createAcceptInfo overloads produce
 * the AcceptInfo that buildClientConnManager later takes, using a broker when broker connect info
 * is given and a port range otherwise. The build methods and Connector.activelyConnectTo log
 * caught exceptions through handleTrappedThrowable and rethrow them unchanged, so callers still
 * see the original exception.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerClientInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.UUID;

/**
 * Only static factory methods and the two wrapper types live here; the private constructor below
 * means the class is never instantiated.
 */
public final class ConnectionManager {
    
    private ConnectionManager() {
    }
    
    /**
     * @param communicationGroupClassName A fully qualified class name
     */
    public static Connector buildLabConnManager(int peerId, int poolSize, int brokerPort,
                                                String communicationGroupClassName,
                                                ConnectInfo connectInfo,
                                                ProcessInstance processInstance,
                                                PortSelectionInformation securePortInfo) throws PeerMessagingException {
        
        // RuntimeException is caught alongside PeerMessagingException so unchecked failures during
        // connector construction are logged too; the multi-catch rethrow keeps the precise type,
        // so the method only needs to declare PeerMessagingException.
        try {
            Log.LOGGER.log(DistcompLevel.FOUR, "buildLabConnManager connectInfo is " + connectInfo);
            // A new random session UUID is made on every call, while the group UUID comes from the
            // connect info, so connectors built from the same connect info share a group but each
            // has its own session identity.
            UUID connectorSessionUuid = UUID.randomUUID();
            MatlabPoolPeerInstance localInstance = new MatlabPoolPeerInstance(connectInfo
                                                                              .getGroupUUID(),
                                                                              connectorSessionUuid,
                                                                              peerId, poolSize);
            MatlabPoolConnector connector;
            // Only a BrokeredSocketConnectInfo selects the brokered connector; any other
            // ConnectInfo type falls through to the plain socket connector. brokerPort and
            // securePortInfo are used only on the brokered path.
            if (connectInfo instanceof BrokeredSocketConnectInfo) {
                connector = new MatlabPoolBrokeredConnector(localInstance,
                                                            communicationGroupClassName,
                                                            connectInfo.getGroupUUID(),
                                                            brokerPort,
                                                            securePortInfo);
            } else {
                connector = new MatlabPoolSocketConnector(localInstance);
            }
            final Connector result = new Connector(connector);
            // The connect info is registered before the Connector is returned, so the caller
            // receives a connector that already holds it for processInstance.
            result.registerConnectInfo(connectInfo, processInstance);
            return result;
        }
        catch (PeerMessagingException | RuntimeException ex) {
            // The exception is logged first and then rethrown as-is, leaving its type and stack
            // trace unchanged for the caller.
            handleTrappedThrowable(ex);
            throw ex;
        }
    }
    
    /**
     * Builds a server-socket acceptor directly, with none of the type dispatch done in
     * buildClientConnManager; only PeerMessagingException is logged here, so unchecked exceptions
     * propagate without a log entry.
     */
    public static Acceptor buildLabOneAcceptor(String communicationGroupClassName,
                               MatlabPoolPeerInstance localInstance,
                               ServerSocketAcceptInfo acceptInfo) throws PeerMessagingException {
        Log.LOGGER.log(DistcompLevel.FIVE, "ConnectionManager.buildLabOneAcceptor()");
        try {
            final MatlabPoolServerSocketAcceptor acceptor = new MatlabPoolServerSocketAcceptor(communicationGroupClassName,
                    localInstance, acceptInfo);
            return new Acceptor(acceptor);
        }
        catch (PeerMessagingException ex) {
            handleTrappedThrowable(ex);
            throw ex;
        }
    }
    
    /**
     * Build the right acceptor manager based on the {@code acceptInfo} type.
     * Exceptions are logged and then rethrown.
     *
     * @param communicationGroupClassName the communication group class used if the Acceptor
     *        listens on a port
     * @param localInstance about us
     * @param acceptInfo If it is a {@link BrokeredAcceptInfo}, we will make a
     *        {@link MatlabPoolBrokeredAcceptor} using it. If it is a
     *        {@link ServerSocketAcceptInfo} we will create a {@link MatlabPoolServerSocketAcceptor}
     *        using its listener info.
     * @return a new {@link Acceptor}
     * @throws PeerMessagingException Reasons include: the builders failed
     */
    public static Acceptor buildClientConnManager(String communicationGroupClassName,
                                                  MatlabPoolPeerInstance localInstance,
                                                  AcceptInfo acceptInfo) throws PeerMessagingException, InterruptedException {
        
        Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager acceptInfo is " + acceptInfo);
        try {
            MatlabPoolAcceptor acceptor;
            // Dispatch is on the runtime type of acceptInfo; if acceptInfo is null, neither
            // instanceof matches and acceptInfo.getClass() in the else branch throws
            // NullPointerException, which the RuntimeException catch below logs and rethrows.
            if (acceptInfo instanceof BrokeredAcceptInfo) {
                BrokeredAcceptInfo bai = (BrokeredAcceptInfo) acceptInfo;
                acceptor = new MatlabPoolBrokeredAcceptor(localInstance, bai);
            } else if (acceptInfo instanceof ServerSocketAcceptInfo) {
                ServerSocketAcceptInfo ssai = (ServerSocketAcceptInfo) acceptInfo;
                acceptor = new MatlabPoolServerSocketAcceptor(communicationGroupClassName,
                        localInstance, ssai);
            } else {
                // Any AcceptInfo type other than the two handled ones fails here; being a
                // RuntimeException, it is still logged by the catch before reaching the caller.
                throw new IllegalArgumentException("acceptInfo is a " + acceptInfo.getClass()
                                                                                  + ", not a BrokeredAcceptInfo or a ServerSocketAcceptInfo");
            }
            return new Acceptor(acceptor);
        }
        catch (PeerMessagingException | InterruptedException | RuntimeException ex) {
            handleTrappedThrowable(ex);
            throw ex;
        }
    }
    
    
    /**
     * The constructor is private, so Connectors come only from buildLabConnManager, which
     * registers the connect info before handing one out.
     */
    public static final class Connector implements AcceptorOrConnector {
        
        private final MatlabPoolConnector fMatlabPoolConnector;
        
        private Connector(MatlabPoolConnector mpc) {
            fMatlabPoolConnector = mpc;
        }
        
        public void registerConnectInfo(ConnectInfo connectInfo, ProcessInstance processInstance) {
            fMatlabPoolConnector.registerConnectInfo(connectInfo, processInstance);
        }
        
        /**
         * Logs the target instance and the resulting connection at level SIX; InterruptedException
         * is not in the catch, so an interrupt propagates without being logged by
         * handleTrappedThrowable.
         */
        public Connection activelyConnectTo(ProcessInstance processInstance) throws PeerMessagingException,
                                                                                   InterruptedException {
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + processInstance + ")");
                Connection connection = fMatlabPoolConnector.activelyConnectTo(processInstance);
                Log.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo will return " + connection);
                return connection;
            }
            catch (PeerMessagingException | RuntimeException ex) {
                handleTrappedThrowable(ex);
                throw ex;
            }
        }
        
        public void close() {
            fMatlabPoolConnector.close();
        }
        
        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolConnector.getLocalInstance();
        }
        
        @Override
        public String toString() {
            return "Connector{fMatlabPoolConnector=" + fMatlabPoolConnector + '}';
        }
    }
    
    
    /**
     * Acceptors come only from the build methods above because the constructor is private; unlike
     * Connector.activelyConnectTo, none of these delegating methods logs exceptions.
     */
    public static final class Acceptor implements AcceptorOrConnector {
        
        private final MatlabPoolAcceptor fMatlabPoolAcceptor;
        
        private Acceptor(MatlabPoolAcceptor mpa) {
            fMatlabPoolAcceptor = mpa;
        }
        
        public ConnectInfo getInfoToConnect() {
            return fMatlabPoolAcceptor.getInfoToConnect();
        }
        
        public MatlabPoolPeerInstance getLocalInstance() {
            return fMatlabPoolAcceptor.getLocalInstance();
        }
        
        public Connection activelyAccept() throws InterruptedException {
            return fMatlabPoolAcceptor.activelyAccept();
        }
        
        public void close() {
            fMatlabPoolAcceptor.close();
        }
        
        @Override
        public String toString() {
            return "Acceptor{fMatlabPoolAcceptor=" + fMatlabPoolAcceptor + '}';
        }
    }
    
    /**
     * Make a MatlabPoolPeerInstance for the client side.
     */
    public static MatlabPoolPeerInstance createClientPeerInstance() {
        // Both UUIDs are fresh random values on every call, and peer id and pool size are set to
        // -1 instead of a position in a pool.
        UUID groupUuid = UUID.randomUUID(); // Meaningful only on the server side
        UUID sessionUuid = UUID.randomUUID();
        return new MatlabPoolPeerInstance(groupUuid, sessionUuid, -1, -1);
    }
    
    /**
     * Class.forName loads and initialises the named class; a missing class or any unchecked
     * failure while loading is rethrown as IllegalArgumentException carrying the cause. The cast
     * to the CommunicationGroup subtype is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends CommunicationGroup>
    communicationGroupClassForName(String communicationGroupClassName) {
        try {
            return (Class<? extends CommunicationGroup>) Class.forName(communicationGroupClassName);
        } catch (ClassNotFoundException | RuntimeException ex) {
            throw new IllegalArgumentException("communicationGroupClassName -- " +
                                               communicationGroupClassName + " -- must be a class that implements " + CommunicationGroup.class.getSimpleName(),
                                               ex);
        }
    }
    
    /**
     * Make an {@link AcceptInfo}: a brokered one if a broker connect info is given,
     * otherwise a plain server socket one.
     *
     * @param protoInstance supplies the group for the broker protocol
     * @param firstPort first port to try when searching for a free port
     * @param lastPort last port to check for a free port
     * @param backlog Socket backlog
     * @param boiledServerConnectInfo Broker's connect info
     * @param weirdAcceptorTemplate Information about ourselves will be grafted into this template
     * @param useSSL True if the original acceptInfo claims to have useSSL
     * @param openTimeoutMillis How long to wait for the broker to respond (ms)
     * @param establishTimeoutMillis How long to wait for the messenger to connect to the broker (ms)
     */
    public static AcceptInfo createAcceptInfo(MatlabPoolPeerInstance protoInstance,
                                              String communicationGroupClassName, int firstPort, int lastPort, int backlog,
                                              ServerSocketConnectInfo boiledServerConnectInfo,
                                              ServerSocketAcceptInfo weirdAcceptorTemplate,
                                              boolean useSSL,
                                              long openTimeoutMillis,
                                              long establishTimeoutMillis,
                                              int highestProtocol,
                                              boolean waitForAccept)
    {
        // The security description is used only on the brokered path; the server-socket branch
        // below builds its own plain description whatever useSSL says. The SSL description is tied
        // to the group UUID of protoInstance.
        AcceptorSecurityDescription asd;
        if (useSSL) {
            asd = BrokeredAcceptorSSLSecurityDescription.createAcceptorSSLSecurityDescription(protoInstance.getGroupUuid(),
                                                                                              "MATLABPOOL-"
                                                                                              );
        } else {
            asd = new AcceptorPlainSecurityDescription();
        }
        
        // A non-null broker connect info is what selects the brokered path; in that case
        // weirdAcceptorTemplate must also be non-null, since createFromTemplate is called on it.
        if (boiledServerConnectInfo != null) {
            // Brokered connect info
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager brokerServerSocketConnectInfo is " + boiledServerConnectInfo);
            
            // The template is filled in with this peer's group UUID, the chosen security
            // description and the two timeouts, giving the raw server-socket info that ends up
            // nested inside the brokered accept info.
            ServerSocketAcceptInfo rawInfo = weirdAcceptorTemplate.createFromTemplate(protoInstance
                                                                                      .getGroupUuid(), asd,
                                                                                      establishTimeoutMillis,
                                                                                      openTimeoutMillis, Long.MAX_VALUE, waitForAccept);
            // Pairs the broker's address with the open and establish timeouts used when reaching
            // the broker.
            BrokerClientInfo clientInfo = new BrokerClientInfo(boiledServerConnectInfo,
                                                               openTimeoutMillis,
                                                               establishTimeoutMillis);
            // The communication group class is resolved by name here, so an unknown or unloadable
            // class name makes this call throw IllegalArgumentException instead of returning an
            // accept info.
            return BrokeredAcceptInfo
                    .createBrokeredAcceptInfo(communicationGroupClassForName(communicationGroupClassName),
                                              protoInstance.getGroupUuid(), clientInfo,
                                              establishTimeoutMillis, openTimeoutMillis,
                                              Long.MAX_VALUE, highestProtocol,
                                              rawInfo, waitForAccept);
        } else {
            // Carve a port out of the given range and make a ServerSocketAcceptInfo for it
            Log.LOGGER.log(DistcompLevel.SIX, "buildClientConnManager using new code path");
            AcceptorSecurityDescription plainAcceptorSecurityDescription = new AcceptorPlainSecurityDescription();
            // Without a broker, a plain server-socket accept info is built over the port range
            // firstPort to lastPort with the given backlog; firstPort, lastPort and backlog are
            // ignored on the brokered path.
            return ServerSocketAcceptInfo.createServerSocketAcceptInfo
                (communicationGroupClassForName(communicationGroupClassName),
                 protoInstance.getGroupUuid(),
                 firstPort, lastPort, backlog,
                 plainAcceptorSecurityDescription,
                 establishTimeoutMillis, openTimeoutMillis,
                 highestProtocol, Long.MAX_VALUE, waitForAccept);
        }
    }
    
    /**
     * Make an AcceptInfo for non-brokered connections.
     */
    public static AcceptInfo createAcceptInfo(MatlabPoolPeerInstance acceptorPeerInstance,
                                              String communicationGroupClassName, int firstPort, int lastPort, int backlog,
                                              long openTimeoutMillis,
                                              long establishTimeoutMillis,
                                              int highestProtocol,
                                              boolean waitForAccept)
    {
        // Produces the same result as the non-brokered branch of the longer overload, for callers
        // that have no broker or SSL settings to pass.
        AcceptorSecurityDescription plainAcceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        return ServerSocketAcceptInfo.createServerSocketAcceptInfo(communicationGroupClassForName(communicationGroupClassName),
                                                                   acceptorPeerInstance.getGroupUuid(),
                                                                   firstPort, lastPort, backlog,
                                                                   plainAcceptorSecurityDescription,
                                                                   establishTimeoutMillis, openTimeoutMillis,
                                                                   highestProtocol, Long.MAX_VALUE, waitForAccept);
    }
    
    /**
     * Every trapped exception is logged at level TWO with its stack trace attached; the caller is
     * responsible for rethrowing it.
     */
    private static void handleTrappedThrowable(Throwable t) {
        Log.LOGGER.log(DistcompLevel.TWO, "Throwable thrown to Matlab.", t);
    }
}
