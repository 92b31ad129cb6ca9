/*
 * Connects this pool peer directly to other process instances over sockets, using a PeerConnector.
 * registerConnectInfo stores each peer's connect info by ProcessInstance. activelyConnectTo later
 * looks that info up and connects with the local peer instance. For the client instance,
 * MDCE_OVERRIDE_CLIENT_HOST can swap the stored host and also replace its security description
 * with a plain one. Info must be registered before connecting.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

final class MatlabPoolSocketConnector extends MatlabPoolConnector {

    private final PeerConnector fPeerConnector;
    private MatlabPoolPeerInstance fLocalPeer;
    /**
     * Plain HashMap; a second registration for the same instance replaces the first.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    MatlabPoolSocketConnector(final MatlabPoolPeerInstance localPeerInstance)
        throws PeerMessagingException {
        super(localPeerInstance);
        fLocalPeer = localPeerInstance;
        fPeerConnector = new PeerConnector();
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fLocalPeer + ") constructed.");
    }

    @Override
    void registerConnectInfo(final ConnectInfo connectInfo,
                             final ProcessInstance otherInstance) {
        final ProcessInstance clientInstance = ProcessInstance.getClientInstance();
        // Read on every call; if it is unset or empty, the info is stored unchanged.
        String overridingClientHostname = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // The override needs the client as the peer, a non-empty variable and a
        // ServerSocketConnectInfo with an address, whose port is kept.
        if (otherInstance.equals(clientInstance)
            && overridingClientHostname != null
            && !overridingClientHostname.isEmpty()
            && connectInfo instanceof ServerSocketConnectInfo
            && ((ServerSocketConnectInfo) connectInfo).getSocketAddress() != null) {

            // There is an overriding client hostname, so modify the
            // connect info to connect to the overridden host.

            ServerSocketConnectInfo serverSocketConnectInfo = (ServerSocketConnectInfo) connectInfo;
            InetSocketAddress oldClientSocketAddress = serverSocketConnectInfo.getSocketAddress();

            Log.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: "
                    + overridingClientHostname
                    + " to override "
                    + oldClientSocketAddress);
            // For example, an address on port 27350 with override hostB becomes hostB:27350.
            InetSocketAddress newClientSocketAddress =
                    new InetSocketAddress(overridingClientHostname,
                                          oldClientSocketAddress.getPort());
            ConnectorPlainSecurityDescription clientTrustedPlainSecurityDescription =
                new ConnectorPlainSecurityDescription();
            // The socket address is replaced first, then the security description is replaced with
            // the plain one built above.
            ServerSocketConnectInfo copyWithNewAddress =
                    serverSocketConnectInfo.createCopyReplaceSocket(newClientSocketAddress)
                    .createCopyReplaceSecurityDescription(clientTrustedPlainSecurityDescription);

            // Keyed by the client instance, which equals otherInstance here, so activelyConnectTo
            // picks up the altered info.
            fProcessInstancesToConnectInfos.put(clientInstance, copyWithNewAddress);
        } else {
            fProcessInstancesToConnectInfos.put(otherInstance, connectInfo);
        }
    }

    @Override
    Connection activelyConnectTo(final ProcessInstance otherInstance) throws PeerMessagingException {
        // An unregistered peer fails an assertion when assertions are on; otherwise null is
        // returned.
        if (!fProcessInstancesToConnectInfos.containsKey(otherInstance)) {
            assert false : "No address for: " + otherInstance;
            return null;
        }

        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(otherInstance);
        // Only ServerSocketConnectInfo is usable here; other types reach the
        // IllegalArgumentException below.
        if (connectInfo instanceof ServerSocketConnectInfo) {
            final ServerSocketConnectInfo serverSocketConnectInfo
                = (ServerSocketConnectInfo) connectInfo;
            // The local peer instance is passed with each connect.
            return fPeerConnector.activelyConnectTo(serverSocketConnectInfo, fLocalPeer);
        }
        throw new IllegalArgumentException(
            "Does not understand how to connect using a " + connectInfo.getClass());
    }

    @Override
    public void close() {
        // Closes the PeerConnector; stored connect infos remain in the map.
        fPeerConnector.close();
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
