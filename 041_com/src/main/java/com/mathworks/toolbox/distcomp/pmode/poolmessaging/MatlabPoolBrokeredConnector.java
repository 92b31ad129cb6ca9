/*
 * Connects this pool peer to other process instances through a broker. registerConnectInfo first
 * stores connect info for each peer, keyed by ProcessInstance. activelyConnectTo later looks that
 * info up and hands brokered info to a BrokeredConnector along with the local hostname. For the
 * client instance, the MDCE_OVERRIDE_CLIENT_HOST environment variable can redirect a stored
 * server-socket address to another host while keeping its port. Registration must happen before
 * connecting to a peer.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredConnector;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class MatlabPoolBrokeredConnector extends MatlabPoolConnector {

    private final BrokeredConnector fBrokeredConnector;
    private final MatlabPoolPeerInstance fLocalPeer;

    private final String fHostname;
    /**
     * Plain HashMap; registering the same instance twice keeps only the latest info.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    /**
     * GroupUUID for this MatlabPool
     */
    private final UUID fGroupUUID;

    MatlabPoolBrokeredConnector(final MatlabPoolPeerInstance localPeerInstance,
                                final String hostname,
                                final UUID matlabPoolGroupUUID,
                                final int brokerPort,
                                final PortSelectionInformation portSelectionInformation)
        throws PeerMessagingException {
        super(localPeerInstance);
        fLocalPeer = localPeerInstance;
        fGroupUUID = matlabPoolGroupUUID;
        fHostname = hostname;
        // Built from the broker port and port selection settings; any PeerMessagingException
        // escapes the constructor.
        fBrokeredConnector =
            new BrokeredConnector(localPeerInstance, brokerPort, portSelectionInformation);
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();
        Log.LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fGroupUUID + ") constructed.");
    }

    @Override
    void registerConnectInfo(final ConnectInfo connectInfo,
                             final ProcessInstance otherInstance) {
        final ProcessInstance clientInstance = ProcessInstance.getClientInstance();
        // Read on every call; null or empty means no override.
        String overridingClientHostname = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // All conditions are needed: the peer must be the client, the variable must be set and
        // non-empty, and the info must be a ServerSocketConnectInfo with an address, since its
        // port is reused.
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
            // Only the host changes: for example, an address on port 27350 with override value
            // hostB becomes hostB:27350.
            InetSocketAddress newClientSocketAddress =
                new InetSocketAddress(overridingClientHostname,
                                      oldClientSocketAddress.getPort());
            ServerSocketConnectInfo copyWithNewAddress =
                serverSocketConnectInfo.createCopyReplaceSocket(newClientSocketAddress);
            // Stored under the client instance, which equals otherInstance here, so lookups in
            // activelyConnectTo find the replaced copy.
            fProcessInstancesToConnectInfos.put(clientInstance, copyWithNewAddress);
        } else {
            fProcessInstancesToConnectInfos.put(otherInstance, connectInfo);
        }
    }

    @Override
    Connection activelyConnectTo(final ProcessInstance otherInstance)
        throws InterruptedException, PeerMessagingException {
        // With assertions enabled, an unregistered peer raises AssertionError; otherwise the
        // method returns null.
        if (!fProcessInstancesToConnectInfos.containsKey(otherInstance)) {
            assert false : "No address for: " + otherInstance;
            return null;
        }

        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(otherInstance);
        // Only info that is a BrokeredSocketConnectInfo can be used; anything else falls through
        // to the IllegalArgumentException below.
        if (connectInfo instanceof BrokeredSocketConnectInfo) {
            final BrokeredSocketConnectInfo brokeredSocketConnectInfo
                = (BrokeredSocketConnectInfo) connectInfo;
            // The hostname given at construction goes with every brokered connect.
            return fBrokeredConnector.activelyConnectTo(brokeredSocketConnectInfo, fHostname);
        }
        throw new IllegalArgumentException(
            "Does not understand how to connect using a " + connectInfo.getClass());
    }

    @Override
    public void close() {
        fBrokeredConnector.close();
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
