/*
 * Connects a lab to the client through a broker. registerClientConnectInfo must run first: it
 * stores the client's connect info in a map keyed by process instance, and activelyConnectTo looks
 * up its target in that map. An environment variable can replace the host in a server-socket
 * connect info while keeping the port. A successful connection is switched to the pool process
 * instance before it is returned.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredConnector;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class MatlabPoolBrokeredConnector extends MatlabPoolConnector
{
    /**
     * Created once per connector from the local peer and used for every activelyConnectTo call.
     */
    private final BrokeredConnector fBrokeredConnector;
    private final MatlabPoolPeerInstance fLocalPeer;
    /**
     * The lab's view of the client host name, passed to the brokered connector on each connect.
     */
    private final String fHostname;
    private final UUID fGroupUUID;

    /**
     * Maps each registered peer process instance to the connect info used to reach it. Registering
     * the same instance again overwrites the earlier entry.
     */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    MatlabPoolBrokeredConnector( MatlabPoolPeerInstance aLocalPeer, final String aLocalHostName,
                                 final UUID aPluginClientUUID )
        throws PeerMessagingException
    {
        fLocalPeer = aLocalPeer;
        fGroupUUID = aPluginClientUUID;
        fHostname = aLocalHostName;

        fBrokeredConnector = new BrokeredConnector( fLocalPeer );
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();

        PackageInfo.LOGGER.log( DistcompLevel.THREE, "ConnectionManager (" + fGroupUUID + ") constructed." );
    }

    /**
     * Always registers under the client process instance and returns it, whatever
     * aClientConnectInfo contains.
     */
    ProcessInstance registerClientConnectInfo( final ConnectInfo aClientConnectInfo )
    {
        final ProcessInstance clientProcessInstance = ProcessInstance.getClientInstance();
        /* This environment variable, when set, replaces the client hostname
         * in the socket address of the client connect info.
         */
        final String public_client_hostname_override = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");
        final ConnectInfo real_connect_info;
        // The override applies only when the variable is set and non-empty, and only when the info
        // is a ServerSocketConnectInfo with a non-null socket address. Otherwise the info is
        // stored unchanged.
        if (public_client_hostname_override != null
            && public_client_hostname_override.length() > 0
            && aClientConnectInfo instanceof ServerSocketConnectInfo
            && ((ServerSocketConnectInfo) aClientConnectInfo).getSocketAddress() != null) {
            final InetSocketAddress incorrect_address = ((ServerSocketConnectInfo) aClientConnectInfo).getSocketAddress();
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: "+public_client_hostname_override+
                " to override " + incorrect_address);
            // Only the host is replaced, and the port is kept. For example, an address of
            // somehost:5000 with the variable set to otherhost becomes otherhost:5000.
            final InetSocketAddress corrected_address = new InetSocketAddress(public_client_hostname_override, incorrect_address.getPort());
            // The rebuilt info keeps the group UUID, the connector security description and the
            // handshake timeout of the original.
            real_connect_info = new ServerSocketConnectInfo(corrected_address, aClientConnectInfo.getGroupUUID(), aClientConnectInfo.getConnectorSecurityDescription(), aClientConnectInfo.getHandShakeTimeout());
        } else {
            real_connect_info = aClientConnectInfo;
        }
        fProcessInstancesToConnectInfos.put( clientProcessInstance, real_connect_info );
        return clientProcessInstance;
    }

    Connection activelyConnectTo( final ProcessInstance aPeerInstance )
        throws InterruptedException, PeerMessagingException
    {
        // An unregistered peer fails this assert when assertions are enabled. With assertions
        // disabled, the method returns null.
        if ( !fProcessInstancesToConnectInfos.containsKey( aPeerInstance ) ) {
            assert false : "No address for: " + aPeerInstance;
            return null;
        } else {
            final ConnectInfo abstractConnectInfo = fProcessInstancesToConnectInfos.get( aPeerInstance );
            final BrokeredSocketConnectInfo connectInfo;
            // This connector connects only through BrokeredSocketConnectInfo. Any other stored
            // type raises IllegalArgumentException, which ConnectionManager.Connector traps as a
            // RuntimeException.
            if ( abstractConnectInfo instanceof BrokeredSocketConnectInfo ) {
                connectInfo = (BrokeredSocketConnectInfo) abstractConnectInfo;
            } else {
                throw new IllegalArgumentException(
                    "Does not understand how to connect using a " + abstractConnectInfo.getClass() );
            }
            final com.mathworks.toolbox.distcomp.pmode.shared.Connection connection =
                fBrokeredConnector.activelyConnectTo( connectInfo, fHostname );
            // A null connection is returned as it is, without the process-instance switch.
            if ( connection != null ) {
                connection.switchToMatlabPoolProcessInstance();
            }
            return connection;
        }
    }

    void close()
    {
    }

    @Override
    public String toString()
    {
        return "MatlabPoolBrokeredConnector{" +
            ", fBrokeredConnector=" + fBrokeredConnector +
            ", fLocalPeer=" + fLocalPeer +
            ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size() +
            ", fGroupUUID=" + fGroupUUID +
            '}';
    }
}
