package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates a host and port to connect peers to each other via sockets, a
 * server socket connecting peer (the "client") connects to this host/port and the
 * server peer (the "server") accepts the connection.
 */

public final class ServerSocketConnectInfo implements ConnectInfo, Serializable {
    /**
     * Instances are serialised between peers. Changing this id makes streams written with the old
     * id fail to deserialise.
     */
    private static final long serialVersionUID = 3552663020004870135L;

    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    /**
     * Not final because readObject replaces it after default deserialisation.
     */
    private InetSocketAddress fSocketAddress;
    private final UUID fGroupUuid;
    private final ConnectorSecurityDescription fSecurityDescription;
    private final long fJoinTimeLimit;
    private final long fDeadline;
    private final int fConnectAttempts;
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;

    /**
     * Create a ServerSocketConnectInfo
     * @param communicationGroupClass class which implements the communication needed
     * @param socketAddress where should peers connect to
     * @param groupUUID the UUID that should be used to join the group
     * @param securityDescription expectation of the connector, to be matched with the acceptor
     * @param joinTimeLimit how long to wait for all peers to join
     * @param deadline the deadline
     * @param connectAttempts max number of connection attempts
     * @param keepAlivePeriod the keep alive period
     * @param keepAliveTimeUnit the unit of keepAlivePeriod
     */
    private ServerSocketConnectInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                    final InetSocketAddress socketAddress,
                                    final UUID groupUUID,
                                    final ConnectorSecurityDescription securityDescription,
                                    final long joinTimeLimit,
                                    final long deadline,
                                    final int connectAttempts,
                                    final long keepAlivePeriod,
                                    final TimeUnit keepAliveTimeUnit) {
        fCommunicationGroupClass = communicationGroupClass;
        fSocketAddress = socketAddress;
        fGroupUuid = groupUUID;
        fSecurityDescription = securityDescription;
        fJoinTimeLimit = joinTimeLimit;
        fDeadline = deadline;
        fConnectAttempts = connectAttempts;
        fKeepAlivePeriod = keepAlivePeriod;
        fKeepAliveTimeUnit = keepAliveTimeUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getGroupUUID() {
        return fGroupUuid;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fCommunicationGroupClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasExpired() {
        return DeadlineHelper.hasExpired( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getRemainingTime() {
        return DeadlineHelper.getRemainingTime( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectorSecurityDescription getConnectorSecurityDescription() {
        return fSecurityDescription;
    }

    /**
     * @return Where peers should connect to
     */
    public InetSocketAddress getSocketAddress() {
        return fSocketAddress;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getKeepAlivePeriod() {
        // A period below 1 counts as unset and falls back to KeepAlive's period on every call. A
        // null unit falls back independently.
        return fKeepAlivePeriod < 1 ? KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault() : fKeepAlivePeriod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimeUnit getKeepAliveTimeUnit() {
        return fKeepAliveTimeUnit == null ? KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault() : fKeepAliveTimeUnit;
    }

    /**
     * @param inetAddress address to inject into the socket address
     * @return Return a new ServerSocketConnectInfo connectinfo but with the socket addresses inetaddress
     * changed to the passed in inetaddress. The same port is used on that address. This is useful if we know what port a
     * service will listen on, but not the inetaddress.
     */
    public ServerSocketConnectInfo createMangledConnectionInfo(final InetAddress inetAddress) {
        // Calls the constructor directly, so unlike the other copy methods it keeps this
        // instance's keep-alive period and unit. The port comes from the current socket address.
        return new ServerSocketConnectInfo(fCommunicationGroupClass, new InetSocketAddress(inetAddress, fSocketAddress.getPort()), fGroupUuid, fSecurityDescription, fJoinTimeLimit, fDeadline, fConnectAttempts, fKeepAlivePeriod, fKeepAliveTimeUnit);
    }

    /**
     * @param newSecurityDescription to use for new ConnectInfo
     * @return a ConnectInfo instance like this one but using newSecurityDescription as the security description
     */
    public ServerSocketConnectInfo createCopyReplaceSecurityDescription(
        final ConnectorSecurityDescription newSecurityDescription )
    {
        // Uses the seven-argument factory, so the keep-alive values are read again from KeepAlive
        // instead of copied.
        return createServerSocketConnectInfo( fCommunicationGroupClass, fSocketAddress, fGroupUuid, newSecurityDescription, fJoinTimeLimit, fDeadline, fConnectAttempts );
    }
    
    public ServerSocketConnectInfo createCopyReplaceGroupImplementation(
        final Class<? extends CommunicationGroup> communicationGroupClass)
    {
        // As with the other copy methods, the keep-alive values come from KeepAlive, not from this
        // instance.
        return createServerSocketConnectInfo(communicationGroupClass, fSocketAddress, fGroupUuid, fSecurityDescription, fJoinTimeLimit, fDeadline, fConnectAttempts);
    }

    /**
     * @param newDeadline the deadline
     * @return a ConnectInfo instance like this one but using newDeadline as the new deadline
     */
    public ServerSocketConnectInfo createCopyReplaceDeadline( final long newDeadline ) {
        return createServerSocketConnectInfo( fCommunicationGroupClass, fSocketAddress, fGroupUuid, fSecurityDescription, fJoinTimeLimit, newDeadline, fConnectAttempts );
    }

    /**
     * @param newSocketAddress new target to connect to
     * @return a ConnectInfo instance like this one but using newSocketAddress as the new target
     */
    public ServerSocketConnectInfo createCopyReplaceSocket( final InetSocketAddress newSocketAddress ) {
        return createServerSocketConnectInfo( fCommunicationGroupClass, newSocketAddress, fGroupUuid, fSecurityDescription, fJoinTimeLimit, fDeadline, fConnectAttempts );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getDeadline() {
        return fDeadline;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getHandShakeDeadline() {
        return DeadlineHelper.getReasonableHandShakeDeadline( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getJoinTimeLimit() {
        return fJoinTimeLimit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServerSocketConnectInfo createCopyWithReasonableDeadline() {
        return (ServerSocketConnectInfo)DeadlineHelper.createCopyWithReasonableDeadline( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfAttempts() {
        return fConnectAttempts;
    }

    public String getLogString() {
        return getClass().getSimpleName() + " at " + fSocketAddress + " for group " + fGroupUuid;
    }

    /**
     * {@inheritDoc}
     */
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }
    
    /**
     * Equality ignores fCommunicationGroupClass, fKeepAlivePeriod and fKeepAliveTimeUnit. hashCode
     * uses the same fields and must be changed together with this method.
     */
    @Override
    public boolean equals( Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        ServerSocketConnectInfo that = (ServerSocketConnectInfo)o;

        if( fConnectAttempts != that.fConnectAttempts ) {
            return false;
        }
        if( fDeadline != that.fDeadline ) {
            return false;
        }
        if( fJoinTimeLimit != that.fJoinTimeLimit ) {
            return false;
        }
        if( fGroupUuid != null ? !fGroupUuid.equals( that.fGroupUuid ) : that.fGroupUuid != null ) {
            return false;
        }
        if( fSecurityDescription != null ? !fSecurityDescription
            .equals( that.fSecurityDescription ) : that.fSecurityDescription != null ) {
            return false;
        }
        if( fSocketAddress != null ? !fSocketAddress.equals( that.fSocketAddress ) : that.fSocketAddress != null ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination, with each long folded by XOR of its upper and
        // lower 32 bits.
        int result = fSocketAddress != null ? fSocketAddress.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + (fSecurityDescription != null ? fSecurityDescription.hashCode() : 0);
        result = 31 * result + (int)(fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int)(fDeadline ^ (fDeadline >>> 32));
        result = 31 * result + fConnectAttempts;
        return result;
    }

    public String toString() {
        return "ServerSocketConnectInfo{" +
            "fSocketAddress=" + fSocketAddress +
            ", fGroupUuid=" + fGroupUuid +
            ", fSecurityDescription=" + fSecurityDescription +
            ", fJoinTimeLimit=" + fJoinTimeLimit +
            ", fDeadline=" + fDeadline +
            ", fConnectAttempts=" + fConnectAttempts +
            '}';
    }

    private void readObject( final java.io.ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // defaultReadObject must run first so that fSocketAddress holds the transmitted value
        // before it is rebuilt. getHostName may do a reverse lookup if only an IP was stored. If
        // the name cannot be resolved on this side, InetSocketAddress gives an unresolved address
        // rather than throwing.
        in.defaultReadObject();
        // Rebuild the socket address from its host name so that it is resolved on the receiving side.
        fSocketAddress = new InetSocketAddress( fSocketAddress.getHostName(), fSocketAddress.getPort() );
    }

    /**
     * @see ServerSocketConnectInfo#ServerSocketConnectInfo(Class, java.net.InetSocketAddress, java.util.UUID, ConnectorSecurityDescription, long, long, int, long, java.util.concurrent.TimeUnit) 
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final InetSocketAddress inetSocketAddress,
        final UUID groupUUID,
        final ConnectorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long deadline,
        final int connectAttempts,
        final long keepAlivePeriod,
        final TimeUnit keepAliveTimeUnit)
    {
        // No argument checks are made in this class. Null, zero or negative values are stored as
        // given.
        return new ServerSocketConnectInfo( communicationGroupClass,
                                            inetSocketAddress,
                                            groupUUID,
                                            securityDescription,
                                            joinTimeLimit,
                                            deadline,
                                            connectAttempts,
                                            keepAlivePeriod,
                                            keepAliveTimeUnit );
    }

    /**
     * @see ServerSocketConnectInfo#ServerSocketConnectInfo(Class, java.net.InetSocketAddress, java.util.UUID, ConnectorSecurityDescription, long, long, int, long, java.util.concurrent.TimeUnit) 
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final InetSocketAddress inetSocketAddress,
        final UUID groupUUID,
        final ConnectorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long deadline,
        final int connectAttempts)
    {
        // The keep-alive period and unit are read from KeepAlive when the instance is created.
        return createServerSocketConnectInfo( communicationGroupClass,
                                              inetSocketAddress,
                                              groupUUID,
                                              securityDescription,
                                              joinTimeLimit,
                                              deadline,
                                              connectAttempts,
                                              KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault(),
                                              KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault());
    }    

    /**
     * @see ServerSocketConnectInfo#createServerSocketConnectInfo(Class, java.net.InetSocketAddress, java.util.UUID, ConnectorSecurityDescription, long, long, int)
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        String host,
        int port,
        UUID groupUUID,
        ConnectorSecurityDescription securityDescription,
        long joinTimeLimit,
        long deadline,
        int connectAttempts)
    {
        // InetSocketAddress resolves host right away, and an unresolvable host gives an unresolved
        // address. A port outside 0 to 65535 throws IllegalArgumentException.
        return createServerSocketConnectInfo( communicationGroupClass,
                                              new InetSocketAddress( host, port),
                                              groupUUID,
                                              securityDescription,
                                              joinTimeLimit,
                                              deadline,
                                              connectAttempts );
    }

    /**
     * @param info Bulk of the data for the ConnectInfo generated will come from copying this object; the connector
     * security description is created from its acceptor security description
     * @param host Where to connect to
     * @param port Port to connect to
     * @return A ServerSocketConnectInfo instance for the host and port, with the remaining data taken from info
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
        final ServerSocketAcceptInfo info,
        final String host,
        final int port )
    {
        // The acceptor security description of info must be non-null, so a createTemplate result
        // cannot be used here. The port range, offset, step, backlog and poll interval of info are
        // not carried over.
        return createServerSocketConnectInfo( info.getGroupImplementation(),
                                              host,
                                              port,
                                              info.getGroupUUID(),
                                              info.getAcceptorSecurityDescription().createConnectorSecurityDescription(),
                                              info.getJoinTimeLimit(),
                                              info.getDeadline(),
                                              info.getNumberOfAttempts() );
    }

}
