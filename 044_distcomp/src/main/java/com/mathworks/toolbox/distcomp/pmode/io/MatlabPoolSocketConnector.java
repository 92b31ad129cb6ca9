/*
 * Opens outgoing pool peer connections over plain sockets. Registration calls fill a map from
 * ProcessInstance to ConnectInfo, and activelyConnectTo later looks up the target there, so an
 * instance must be registered before anyone connects to it. Connections come from a PeerConnector
 * and are switched to the pool process instance before they are returned. The client address can
 * be redirected to another host through the MDCE_OVERRIDE_CLIENT_HOST environment variable.
 * Accepting and getInfoToConnect throw UnsupportedOperationException.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An implementation of ConnectionManager that supports active connections only, uses unsecured sockets to connect.
 */
final class MatlabPoolSocketConnector extends MatlabPoolConnectionManager {

    private final PeerConnectionSource.PeerConnector fPeerConnector;
    private MatlabPoolPeerInstance fLocalPeer;
    /**
     * Lab entries keep the first info registered for them; the client entry is replaced on every
     * registerClientConnectInfo call.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;
    private final UUID fGroupUUID;

    MatlabPoolSocketConnector(MatlabPoolPeerInstance localPeer, UUID groupUUID) throws IOException {
        fLocalPeer = localPeer;
        fGroupUUID = groupUUID;
        PlainConnectionFactory connectionFactory = new PlainConnectionFactory();
        fPeerConnector = new PeerConnectionSource.PeerConnector(localPeer, groupUUID, connectionFactory);
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();

        PackageInfo.LOGGER.log(DistcompLevel.THREE,  "ConnectionManager (" + fGroupUUID +
                ") constructed.");
    }

    public ConnectInfo getInfoToConnect() {
        throw new UnsupportedOperationException("connectors don't do this");
    }

    /**
     * Array position i is lab i + 1, e.g. three infos register labs 1, 2 and 3. A lab that already
     * has an entry keeps it, so calling again with new addresses does not move an existing lab.
     */
    public void registerAllLabConnectInfos(ConnectInfo[] labConnectInfos) {
        for (int i = 0; i < labConnectInfos.length; ++i) {
            ProcessInstance processInstance = ProcessInstance.getLabInstance(i + 1);
            if (!fProcessInstancesToConnectInfos.containsKey(processInstance)) {
                fProcessInstancesToConnectInfos.put(processInstance, labConnectInfos[i]);
            }
        }
     }

    public void registerAllLabConnectInfos(ConnectInfo connectInfo) {
        // One info registers lab 1 only, and it is ignored if lab 1 is already known.
        registerAllLabConnectInfos(new ConnectInfo[] {connectInfo});
    }

    public ProcessInstance registerClientConnectInfo(ConnectInfo connectInfo) {
        ProcessInstance clientProcessInstance = ProcessInstance.getClientInstance();

        // The override applies only when the variable is set and non-empty and the info is a
        // ServerSocketConnectInfo with an InetSocketAddress; otherwise the info is stored
        // unchanged.
        String sOverrideClientHostname = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        if (sOverrideClientHostname != null
                && sOverrideClientHostname.length() > 0
                && connectInfo instanceof ConnectInfo.ServerSocketConnectInfo
                && ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress() instanceof InetSocketAddress) {
            InetSocketAddress socketAddress = ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress();
            PackageInfo.LOGGER.log(DistcompLevel.THREE,  "Using overriding client hostname: " +  sOverrideClientHostname + " to override " + socketAddress);
            // Only the host changes: client at hostA:27350 with an override of hostB becomes
            // hostB:27350. The InetSocketAddress constructor tries to resolve the new name and
            // leaves the address unresolved if that fails.
            socketAddress = new InetSocketAddress(sOverrideClientHostname, socketAddress.getPort());
            // The group UUID is carried over, and the rebuilt info gets a new plain security
            // description.
            connectInfo = new ConnectInfo.ServerSocketConnectInfo(socketAddress, connectInfo.getGroupUUID(), new PlainSecurityDescription());
        }

        fProcessInstancesToConnectInfos.put(clientProcessInstance, connectInfo);
        return clientProcessInstance;
    }

    public Connection activelyConnectTo(ProcessInstance remoteProcessInstance, int timeoutMilliseconds) throws IOException {
        // With assertions enabled an unregistered target fails here; without them the caller gets
        // null.
        if (!fProcessInstancesToConnectInfos.containsKey(remoteProcessInstance)) {
            assert false : "No address for: " + remoteProcessInstance;
            return null;
        } else {
            ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(remoteProcessInstance);

            if (connectInfo instanceof ConnectInfo.ServerSocketConnectInfo) {
                InetSocketAddress socketAddress = ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress();
                // Any IOException from the connector propagates to the caller.
                Connection connection = fPeerConnector.activelyConnectTo(socketAddress);

                // quietly convert this to a matlabpool instance
                connection.switchToMatlabPoolProcessInstance();
                return connection;
            } else {
                // Only server-socket infos can be dialled; any other registered kind fails at
                // connect time, not at registration.
                throw new IllegalArgumentException("Does not understand how to connect using a " +
                                                   connectInfo.getClass());
            }
        }
    }

    public ConnectionAndNumberOfLabs activelyAccept() {
        throw new UnsupportedOperationException("connectors don't do this");
    }    

    /**
     * Empty: neither the connector nor the map is touched.
     */
    public void close() {
    }

    @Override
    public String toString() {
        return "MatlabPoolSocketConnector{, fPeerConnector=" + fPeerConnector +
               ", fLocalPeer=" + fLocalPeer +
               ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
               ", fGroupUUID=" + fGroupUUID +
               '}';
    }
}
