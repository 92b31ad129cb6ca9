package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Connector for use by matlab pool clients when communicating with the matlab pool pmode
 */
final class MatlabPoolSocketConnector extends MatlabPoolConnector {

    /** Ref to internal peer connector */
    private final PeerConnector fPeerConnector;

    /** Local peer instance */
    private MatlabPoolPeerInstance fLocalPeer;

    /** Lookup for known client peers and their connection addresses */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    /**
     * Constructor
     * @param localPeer representation of the peer this is representing
     * @throws PeerMessagingException
     */
    MatlabPoolSocketConnector(final MatlabPoolPeerInstance localPeer)
        throws PeerMessagingException {
        fLocalPeer = localPeer;
        fPeerConnector = new PeerConnector();
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();

        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "ConnectionManager " +
                               "(" + fLocalPeer + ") constructed.");
    }

    /**
     * Assumes that we are connecting to a client machine. If the MDCE_OVERRIDE_CLIENT_HOST
     * environment variable is set, the client connect info is a ServerSocketConnectInfo
     * and the SocketAddress contained within is an InetSocketAddress,
     * then we create a new InetSocketAddress using the port in the connectInfo but the
     * hostname override specified. Otherwise the connect info is stored as given.
     * @param connectInfo the details required to connect to the client
     * @return the ProcessInstance for the client we would connect to
     */
    @Override
    ProcessInstance registerClientConnectInfo(final ConnectInfo connectInfo) {
        // Every registration is stored under the one client instance, so a later call replaces the
        // connect info from an earlier one.
        final ProcessInstance clientInstance = ProcessInstance.getClientInstance();
        final String clientHost = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        // An empty override value counts as unset. Only server-socket connect infos can be
        // rewritten; anything else is stored unchanged.
        if (clientHost != null && clientHost.length() > 0 &&
            connectInfo instanceof ServerSocketConnectInfo) {
            final ServerSocketConnectInfo serverSocketConnectInfo =
                (ServerSocketConnectInfo) connectInfo;
            final SocketAddress socketAddress = serverSocketConnectInfo.getSocketAddress();
            // A socket address that is not an InetSocketAddress cannot carry a host name, so it is
            // stored as given.
            if (socketAddress instanceof InetSocketAddress) {
                final InetSocketAddress connectingClientSocketAddress =
                    (InetSocketAddress) socketAddress;
                PackageInfo.LOGGER.log(DistcompLevel.THREE,
                                       "Using overriding client hostname: " + clientHost +
                                       " to override " + connectingClientSocketAddress);
                // Create a new SocketAddress with the hostname updated
                final InetSocketAddress newSocketAddress =
                    new InetSocketAddress(clientHost, connectingClientSocketAddress.getPort());

                // Use our 'no-security' security description
                final ConnectorPlainSecurityDescription connectorSecurityDescription =
                    new ConnectorPlainSecurityDescription();

                // The group UUID and handshake timeout are carried over. The security description
                // given by the client is replaced by the plain one.
                final ServerSocketConnectInfo newServerSocketConnectInfo =
                    new ServerSocketConnectInfo(newSocketAddress,
                                                connectInfo.getGroupUUID(),
                                                connectorSecurityDescription,
                                                connectInfo.getHandShakeTimeout());
                fProcessInstancesToConnectInfos.put(clientInstance, newServerSocketConnectInfo);
            } else {
                fProcessInstancesToConnectInfos.put(clientInstance, connectInfo);
            }
        } else {
            fProcessInstancesToConnectInfos.put(clientInstance, connectInfo);
        }
        return clientInstance;

    }

    @Override
    Connection activelyConnectTo(final ProcessInstance remoteProcess)
        throws PeerMessagingException {
        final Connection connection;
        // An unregistered process trips the assertion when assertions are enabled. Otherwise the
        // method returns null rather than throwing.
        if (!fProcessInstancesToConnectInfos.containsKey(remoteProcess)) {
            assert false : "No address for: " + remoteProcess;
            return null;
        }
        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(remoteProcess);
        // Only server-socket connect infos are supported. Any other kind raises
        // IllegalArgumentException.
        if (connectInfo instanceof ServerSocketConnectInfo) {
            final ServerSocketConnectInfo serverSocketConnectInfo =
                (ServerSocketConnectInfo) connectInfo;
            connection = fPeerConnector.activelyConnectTo(serverSocketConnectInfo, fLocalPeer);
            // As on the accepting side, the connection is switched to its MatlabPool process
            // instance before it is handed out.
            connection.switchToMatlabPoolProcessInstance();
        } else {
            throw new IllegalArgumentException("Does not understand how to connect using a " +
                                               connectInfo.getClass());
        }
        return connection;
    }

    @Override
    void close() {
        // Nothing to be done
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MatlabPoolSocketConnector{");
        sb.append(", fPeerConnector=").append(fPeerConnector);
        sb.append(", fLocalPeer=").append(fLocalPeer);
        sb.append(", fProcessInstancesToConnectInfos.size()=")
            .append(fProcessInstancesToConnectInfos.size());
        sb.append('}');
        return sb.toString();
    }
}
