/*
 * Holds everything a client socket needs to reach a server: the socket address, group UUID,
 * security description, handshake timeout and number of connect attempts. The host-name and
 * InetAddress constructors both build an InetSocketAddress and delegate to the first constructor.
 * There are no setters, so a changed address or security description is produced as a new copy
 * through the two create methods. equals and hashCode both use all five fields. After
 * deserialization, readObject rebuilds the socket address from its host name and port, so the
 * receiving host resolves the name itself.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Immutable class that encapsulates information required for a socket to create a connection to a server.
 *
 * Transferrable between hosts - i.e. Serializable.
 */
public final class ServerSocketConnectInfo implements ConnectInfo
{
    private final UUID fGroupUuid;
    private final ConnectorSecurityDescription fSecurityDescription;
    private final int fConnectAttempts;
    private final long fHandShakeTimeout;
    /**
     * Not final because readObject has to reassign it after default deserialization; after
     * construction, no other method writes it.
     */
    private InetSocketAddress fSocketAddress;

    public ServerSocketConnectInfo( final InetSocketAddress socketAddress,
                                    final UUID groupUuid,
                                    final ConnectorSecurityDescription securityDescription,
                                    final long handShakeTimeout,
                                    final int connectAttempts )
    {
        fSocketAddress = socketAddress;
        fGroupUuid = groupUuid;
        fSecurityDescription = securityDescription;
        fHandShakeTimeout = handShakeTimeout;
        fConnectAttempts = connectAttempts;
    }

    public ServerSocketConnectInfo( final String host,
                                    final int port,
                                    final UUID groupUuid,
                                    final ConnectorSecurityDescription securityDescription,
                                    final long handShakeTimeout,
                                    final int connectAttempts )
    {
        // new InetSocketAddress(host, port) tries to resolve the host at once; if that fails, the
        // address is left unresolved rather than throwing. A port outside 0 to 65535 throws
        // IllegalArgumentException.
        this( new InetSocketAddress( host, port ), groupUuid, securityDescription, handShakeTimeout, connectAttempts );
    }
    
    public ServerSocketConnectInfo( final InetAddress inetAddress,
                                    final int port,
                                    final UUID groupUuid,
                                    final ConnectorSecurityDescription securityDescription,
                                    final long handShakeTimeout,
                                    final int connectAttempts )
    {
        this( new InetSocketAddress( inetAddress, port ), groupUuid, securityDescription, handShakeTimeout, connectAttempts );
    }

    public UUID getGroupUUID()
    {
        return fGroupUuid;
    }

    public ConnectorSecurityDescription getConnectorSecurityDescription()
    {
        return fSecurityDescription;
    }

    public InetSocketAddress getSocketAddress()
    {
        return fSocketAddress;
    }

    public ServerSocketConnectInfo createMangledConnectionInfo( InetAddress inetAddress )
    {
        // Keeps the current port and every other setting and swaps only the address; for example,
        // an entry on port 27350 becomes the new InetAddress on port 27350.
        return new ServerSocketConnectInfo( inetAddress, fSocketAddress.getPort(), fGroupUuid, fSecurityDescription, fHandShakeTimeout, fConnectAttempts );
    }

    public ServerSocketConnectInfo createCopyReplaceSecurityDescription( final ConnectorSecurityDescription newSecurityDescription )
    {
        // The existing InetSocketAddress instance is reused as is, because InetSocketAddress is
        // immutable.
        return new ServerSocketConnectInfo( fSocketAddress, fGroupUuid, newSecurityDescription, fHandShakeTimeout, fConnectAttempts );
    }

    public long getHandShakeTimeout()
    {
        return fHandShakeTimeout;
    }

    public int getConnectAttempts()
    {
        return fConnectAttempts;
    }

    public String getLogString()
    {
        // Shorter than toString: only the address and group are shown, and the security
        // description, timeout and attempt count are left out.
        return getClass().getSimpleName() + " at " + fSocketAddress + " for group " + fGroupUuid;
    }

    /**
     * Do not use a shared barrier by default.
     *
     * @return false
     */
    public boolean peersConnectingAsGroupShareBarrier()
    {
        return false;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final ServerSocketConnectInfo that = (ServerSocketConnectInfo)o;

        // Compares the two primitive fields before the three object fields. These are the same
        // five fields hashCode uses, so equal objects get equal hash codes.
        if ( fHandShakeTimeout != that.fHandShakeTimeout )
        {
            return false;
        }
        if ( fConnectAttempts != that.fConnectAttempts )
        {
            return false;
        }
        if ( !fGroupUuid.equals( that.fGroupUuid ) )
        {
            return false;
        }
        if ( !fSecurityDescription.equals( that.fSecurityDescription ) )
        {
            return false;
        }
        return fSocketAddress.equals( that.fSocketAddress );
    }

    @Override
    public int hashCode()
    {
        // Combines the field hashes with the usual multiply-by-31 scheme, in the same field order
        // each time.
        int result = fSocketAddress.hashCode();
        result = 31 * result + fGroupUuid.hashCode();
        result = 31 * result + fSecurityDescription.hashCode();
        // Folds the 64-bit timeout into 32 bits by XOR-ing its high half into its low half. For
        // example, 0x100000005 gives high 1 XOR low 5, which is 4.
        result = 31 * result + (int)(fHandShakeTimeout ^ (fHandShakeTimeout >>> 32) );
        result = 31 * result + fConnectAttempts;
        return result;
    }

    @Override
    public String toString()
    {
        return "ServerSocketConnectInfo{" +
               "fSocketAddress=" + fSocketAddress +
               ", fGroupUuid=" + fGroupUuid +
               ", fSecurityDescription=" + fSecurityDescription +
               ", fHandShakeTimeout=" + fHandShakeTimeout +
               ", fConnectAttempts=" + fConnectAttempts +
               '}';
    }

    /**
     * Reconstructs the internet socket address from its host name after de-serializing.
     *
     * @param ois input stream.
     *
     * @throws java.io.IOException Input stream cannot be read from.
     * @throws java.lang.ClassNotFoundException Problem with de-serializing the object.
     */
    private void readObject( final ObjectInputStream ois ) throws IOException, ClassNotFoundException
    {
        // Restores every field, including the serialized socket address; this has to happen before
        // the next line reads that address's host name and port.
        ois.defaultReadObject();
        // Rebuilds the address from its name so that resolution happens on the deserializing host.
        // If the name cannot be resolved there, the address is marked unresolved instead of
        // failing.
        fSocketAddress = new InetSocketAddress( fSocketAddress.getHostName(), fSocketAddress.getPort() );
    }
}
