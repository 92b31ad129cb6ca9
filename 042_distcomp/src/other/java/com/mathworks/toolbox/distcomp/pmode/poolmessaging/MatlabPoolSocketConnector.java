package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * ConnectionManager for use with MATLAB pools. Has an interface similar to {@link PeerConnector}
 * and can build new connections from registered connect infos.
 * @see PeerConnector
 */
final class MatlabPoolSocketConnector extends MatlabPoolConnector {
    /**
     * The {@link PeerConnector} which actually does the work of connecting out.
     */
    private final PeerConnector fPeerConnector;

    /**
     * The local peer who communicates through this connection manager.
     */
    private MatlabPoolPeerInstance fLocalPeer;

    /**
     * Mapping from destination {@link ProcessInstance} to the {@link ConnectInfo}
     * necessary to create a connection to it.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    /**
     * Create a new {@link MatlabPoolSocketConnector}
     * @param localPeer local party to the MATLAB pool's messaging setup.
     * @throws PeerMessagingException if there's a problem creating the PeerConnector.
     */
    MatlabPoolSocketConnector(MatlabPoolPeerInstance localPeer) throws PeerMessagingException {
        // The local peer is passed to the PeerConnector on every outgoing connection made by
        // activelyConnectTo.
        super(localPeer);
        fLocalPeer = localPeer;

        // Now we create the PeerConnector which will be used to connect out.
        fPeerConnector = new PeerConnector();

        // Now get our table ready.
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();

        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + localPeer + ") constructed.");
    }

    /**
     * Register the connect info used to reach the MATLAB client.
     */
    @Override
    void registerClientConnectInfo(ConnectInfo info) {

        // The client instance is one shared object per JVM, so a later registration replaces any
        // earlier client connect info.
        ProcessInstance destination = ProcessInstance.getClientInstance();

        // MDCE_OVERRIDE_CLIENT_HOST, when set, replaces the client host name
        // in the registered socket address.
        String overrideClientHost = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");

        // The override applies only when the variable is non-empty and the info carries an
        // InetSocketAddress; anything else is stored unchanged.
        if (overrideClientHost != null 
                && overrideClientHost.length() > 0
                && info instanceof ServerSocketConnectInfo
                && ((ServerSocketConnectInfo)info).getSocketAddress() instanceof InetSocketAddress) {
            // Override reported client host name
            InetSocketAddress sa = (InetSocketAddress)((ServerSocketConnectInfo)info).getSocketAddress();
            Log.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: " + overrideClientHost
                           + " to override " + sa);
            // Only the host is replaced and the port is kept, so a client reported at some host on
            // port 27350 is dialled at the override host, port 27350.
            InetSocketAddress modifiedSA =  new InetSocketAddress(overrideClientHost, sa.getPort());
            // The rebuilt info gets a new plain security description, while the group UUID,
            // handshake timeout and connect attempts are copied from the original.
            ConnectorPlainSecurityDescription csd = new ConnectorPlainSecurityDescription();
            ServerSocketConnectInfo modifiedInfo = new ServerSocketConnectInfo(modifiedSA, info.getGroupUUID(), csd, info.getHandShakeTimeout(), info.getConnectAttempts());
            fProcessInstancesToConnectInfos.put(destination, modifiedInfo);
        } else {

            fProcessInstancesToConnectInfos.put(destination, info);
        }
    }

    @Override
    Connection activelyConnectTo(ProcessInstance destination) throws PeerMessagingException {
        // Entries are added only by registerClientConnectInfo, so only the client instance can be
        // found here.
        if (fProcessInstancesToConnectInfos.containsKey(destination)) {
            ConnectInfo info = fProcessInstancesToConnectInfos.get(destination);
            if (info instanceof ServerSocketConnectInfo) {
                ServerSocketConnectInfo serverSocketConnectInfo = (ServerSocketConnectInfo)info;
                return fPeerConnector.activelyConnectTo(serverSocketConnectInfo,
                                                        fLocalPeer);
            } else {
                // Only socket connect infos can be dialled; any other info type is rejected.
                throw new IllegalArgumentException("Does not understand how to connect using a " +
                                                   info.getClass());
            }
        } else {
            // With assertions disabled this returns null for an unregistered destination, so
            // callers must handle null.
            assert false : "No address for: " + destination;
            return null;
        }
    }

    @Override
    void close() {
        // Intentionally empty - we don't listen on anything.
    }

    @Override
    public String toString() {
        return "MatlabPoolSocketConnector{" +
               ", fPeerConnector=" + fPeerConnector +
               ", fLocalPeer=" + fLocalPeer +
               ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
               '}';
    }
}
