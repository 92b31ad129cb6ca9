package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredConnector;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Connector for labs that reach the client through a broker. The map holds only the client's
 * connect info, keyed by the client ProcessInstance.
 */
final class MatlabPoolBrokeredConnector extends MatlabPoolConnector {

    /**
     * Connector that makes connections through the broker.
     */
    private final BrokeredConnector fBrokeredConnector;

    private final MatlabPoolPeerInstance fLocalPeer;

    /** mapping from the ProcessInstance of another process to the ConnectInfo required to connect to it. */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    /** The groupUUID that identifies the proxy instance we connect to (same as the MatlabPool this lab belongs to). */
    private final UUID fGroupUUID;

    private final String fHostname;

    /**
     * Creates a new connector that connects through the broker.
     *
     * @param localInstance local instance as a Peer - used for building connectors().
     * @param hostname hostname of the local host
     * @param groupUUID group UUID
     * @param numberOfLabs number of labs in this MatlabPool
     * @throws PeerMessagingException if there is a problem creating the connector
     */
    MatlabPoolBrokeredConnector(final MatlabPoolPeerInstance localInstance,
                                final String hostname, UUID groupUUID, int numberOfLabs)
            throws PeerMessagingException {
        super(localInstance);
        fLocalPeer = localInstance;
        fGroupUUID = groupUUID;
        fHostname = hostname;
        fBrokeredConnector = new BrokeredConnector(localInstance, numberOfLabs);
        fProcessInstancesToConnectInfos = new HashMap<>();
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + this.fGroupUUID + ") constructed.");
    }

    /**
     * Saves the information required to connect to the client, replacing the client host
     * with the one from MDCE_OVERRIDE_CLIENT_HOST if that is set.
     *
     * @param connectInfo the connectInfo belonging to the client.
     */
    @Override
    void registerClientConnectInfo(final ConnectInfo connectInfo) {
        // Every registration uses the client instance as its key, so only the most recent client
        // connect info is kept.
        final ProcessInstance processInstance = ProcessInstance.getClientInstance();
        final String overrideClientHost = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // The override applies only for a non-empty value and a ServerSocketConnectInfo with a
        // non-null socket address. Otherwise the info is stored as given.
        if (overrideClientHost != null && !overrideClientHost.isEmpty() && connectInfo instanceof ServerSocketConnectInfo &&
            ((ServerSocketConnectInfo) connectInfo).getSocketAddress() != null) {
            InetSocketAddress socketAddress = ((ServerSocketConnectInfo) connectInfo).getSocketAddress();
            Log.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: " + overrideClientHost +
                                                " to override " + socketAddress);
            // Only the host is replaced. The port, group UUID, security description, handshake
            // timeout and connect attempts carry over, so hostA:27350 with override hostB becomes
            // hostB:27350. This constructor resolves the name at once and yields an unresolved
            // address, not an exception, if resolution fails.
            final InetSocketAddress newSocketAddress = new InetSocketAddress(overrideClientHost, socketAddress.getPort());
            final ServerSocketConnectInfo overrideServerSocketConnectInfo = new ServerSocketConnectInfo(newSocketAddress,
                                                                                                        connectInfo.getGroupUUID(),
                                                                                                        connectInfo.getConnectorSecurityDescription(),
                                                                                                        connectInfo.getHandShakeTimeout(),
                                                                                                        connectInfo.getConnectAttempts());
            fProcessInstancesToConnectInfos.put(processInstance, overrideServerSocketConnectInfo);
        } else {
            fProcessInstancesToConnectInfos.put(processInstance, connectInfo);
        }
    }

    /**
     * Connects to the given process instance using its registered connect information.
     *
     * @return the established connection, or null if no connect information is registered
     */
    @Override
    Connection activelyConnectTo(final ProcessInstance processInstance) throws InterruptedException, PeerMessagingException {
        // For an unregistered instance, enabled assertions fail at once. Otherwise null is
        // returned and the caller receives a null Connection.
        if (!fProcessInstancesToConnectInfos.containsKey(processInstance)) {
            assert false : "No address for: " + processInstance;
            return null;
        }
        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(processInstance);
        // Only brokered connect info is understood. Any other stored type raises an
        // IllegalArgumentException.
        if (connectInfo instanceof BrokeredSocketConnectInfo) {
            final BrokeredSocketConnectInfo brokeredSocketConnectInfo = (BrokeredSocketConnectInfo) connectInfo;
            return fBrokeredConnector.activelyConnectTo(brokeredSocketConnectInfo, fHostname);
        }
        throw new IllegalArgumentException("Does not understand how to connect using a " + connectInfo.getClass());
    }

    /**
     * Does nothing.
     */
    @Override
    void close() {
    }

    @Override
    public String toString() {
        return "MatlabPoolBrokeredConnector{" +
               ", fBrokeredConnector=" + fBrokeredConnector +
               ", fLocalPeer=" + fLocalPeer +
               ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
               ", fGroupUUID=" + fGroupUUID +
               '}';
    }
}
