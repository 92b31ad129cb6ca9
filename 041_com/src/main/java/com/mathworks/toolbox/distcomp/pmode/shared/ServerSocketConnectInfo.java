/*
 * Bundles the settings used to connect to a communication group's server socket: address, group
 * UUID, security description, join time limit, deadline, attempts, keep-alive, reconnectability
 * and connection id. Instances come only from the static factories and the copy methods, and all
 * of them go through the private constructor. That constructor reads the four reconnectability
 * interval values from ReconnectabilitySettings at the moment it runs. Deadline questions are
 * answered by JoinInfo.DeadlineHelper, which is handed this instance. Java serialization carries
 * all fields, and readObject then rebuilds the socket address from its host name and port on the
 * receiving side.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectabilitySettings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Describes what is needed to connect to a server socket for a specific
 * communication group.
 */
public final class ServerSocketConnectInfo
    implements ConnectInfo, Serializable
{
    private static final long serialVersionUID = 3552663020004870135L;

    // Indicates that a connection id has not yet been resolved.
    private static final long DEFAULT_CONNECTION_ID = -1L;
   
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    /**
     * Not final only because readObject replaces it after deserialization; no other shown code
     * writes it after construction.
     */
    private InetSocketAddress fSocketAddress;
    private final UUID fGroupUuid;
    private final ConnectorSecurityDescription fSecurityDescription;
    private final long fJoinTimeLimit;
    private final long fDeadline;
    private final int fConnectAttempts;
    /**
     * Stored as given. A value below 1 is kept here, but getKeepAlivePeriod substitutes the
     * KeepAlive system or default period when it is read.
     */
    private final long fKeepAlivePeriod;
    /**
     * May be null; getKeepAliveTimeUnit then substitutes the KeepAlive system or default unit.
     */
    private final TimeUnit fKeepAliveTimeUnit;
    /**
     * These four interval values are never passed in: the constructor reads them from
     * ReconnectabilitySettings, so every new instance, each copy included, takes the settings
     * current at its creation. They are left out of equals and hashCode. Deserialization restores
     * the sender's values, because the constructor does not run.
     */
    private final long fReconnectabilityHeartbeatIntervalMillis;
    private final long fReconnectabilityCheckIntervalMillis;
    private final long fReconnectabilityTimeLimitMillis;
    /**
     * The factories default this from ReconnectabilitySettings. Copies carry it over, except
     * createMangledConnectionInfo, which reads it again from the settings.
     */
    private final boolean fRequestsReconnectability;
    /**
     * Holds DEFAULT_CONNECTION_ID (-1) until a real id is set through
     * createCopyReplaceConnectionId.
     */
    private final long fConnectionId;
    private final long fReconnectabilityResendCheckIntervalMillis;

    /**
     * Stores its arguments without validation, so a null class, address, UUID, description or unit
     * is accepted here. Only the four reconnectability intervals are not supplied by the caller.
     */
    private ServerSocketConnectInfo( Class<? extends CommunicationGroup> communicationGroupClass,
                                    final InetSocketAddress socketAddress,
                                    final UUID groupUuid,
                                    final ConnectorSecurityDescription securityDescription,
                                    final long joinTimeLimit,
                                    final long deadline,
                                    final int connectAttempts,
                                    final long keepAlivePeriod,
                                    final TimeUnit keepAliveTimeUnit,
                                    final boolean requestsReconnectability,
                                    final long connectionId)
    {
        fCommunicationGroupClass = communicationGroupClass;
        fSocketAddress = socketAddress;
        fGroupUuid = groupUuid;
        fSecurityDescription = securityDescription;
        fJoinTimeLimit = joinTimeLimit;
        fDeadline = deadline;
        fConnectAttempts = connectAttempts;
        fKeepAlivePeriod = keepAlivePeriod;
        fKeepAliveTimeUnit = keepAliveTimeUnit;
        fRequestsReconnectability = requestsReconnectability;
        fConnectionId = connectionId;
        
        // The reconnectability tuning values are taken from the system settings or their defaults.
        fReconnectabilityHeartbeatIntervalMillis =  ReconnectabilitySettings.getHeatbeatIntervalMillisFromSystemOrDefault();
        fReconnectabilityCheckIntervalMillis =  ReconnectabilitySettings.getReconnectabilityCheckIntervalMillisFromSystemOrDefault();
        fReconnectabilityTimeLimitMillis =  ReconnectabilitySettings.getReconnectabilityTimeLimitMillisFromSystemOrDefault();
        fReconnectabilityResendCheckIntervalMillis = ReconnectabilitySettings.getReconnectabilityResendCheckIntervalMillisFromSystemOrDefault();
    }

    @Override
    public UUID getGroupUUID()
    {
        return fGroupUuid;
    }
    
    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation()
    {
        return fCommunicationGroupClass;
    }

    @Override
    public boolean hasExpired()
    {
        // Deadline arithmetic is kept in JoinInfo.DeadlineHelper, which is given this instance;
        // getRemainingTime and getHandShakeDeadline delegate the same way.
        return JoinInfo.DeadlineHelper.hasExpired( this );
    }

    @Override
    public long getRemainingTime()
    {
        return JoinInfo.DeadlineHelper.getRemainingTime( this );
    }

    @Override
    public ConnectorSecurityDescription getConnectorSecurityDescription()
    {
        return fSecurityDescription;
    }

    @Override
    public boolean getRequestsReconnectability()
    {
        return fRequestsReconnectability;
    }

    @Override
    public long getReconnectabilityHeatbeatIntervalMillis() {
        return fReconnectabilityHeartbeatIntervalMillis;
    }
    
    @Override
    public long getReconnectabilityCheckIntervalMillis() {
        return fReconnectabilityCheckIntervalMillis;
    }

    @Override
    public long getReconnectabilityTimeLimitMillis() {
        return fReconnectabilityTimeLimitMillis;
    }

    @Override
    public long getReconnectabilityResendCheckIntervalMillis() {
       return fReconnectabilityResendCheckIntervalMillis;
    }

    public InetSocketAddress getSocketAddress()
    {
        return fSocketAddress;
    }
    
    @Override
    public long getKeepAlivePeriod() {
    	// A period of 0 or below counts as unset: e.g. 0 returns the KeepAlive system or default
    	// period, while 15 returns 15. equals, hashCode and toString use the raw field, not this
    	// result.
    	return fKeepAlivePeriod < 1 ? KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault() : fKeepAlivePeriod;
    }
    
    @Override
    public TimeUnit getKeepAliveTimeUnit() {
    	// A null unit is replaced by the KeepAlive system or default unit on each call; a unit
    	// that is set is returned as is.
    	return fKeepAliveTimeUnit == null ? KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault() 
    									: fKeepAliveTimeUnit;
    }

    /**
     * Returns the same field as getConnectorSecurityDescription.
     */
    public ConnectorSecurityDescription getSecurityDescription()
    {
        return fSecurityDescription;
    }
    
    @Override
    public long getDeadline()
    {
        return fDeadline;
    }

    @Override
    public long getHandShakeDeadline()
    {
        return JoinInfo.DeadlineHelper.getReasonableHandShakeDeadline( this );
    }

    @Override
    public long getJoinTimeLimit()
    {
        return fJoinTimeLimit;
    }

    @Override
    public ServerSocketConnectInfo createCopyWithReasonableDeadline()
    {
        // The cast holds only if the helper returns an instance of this class; any other
        // ConnectInfo type would throw ClassCastException here.
        return ( ServerSocketConnectInfo )JoinInfo.DeadlineHelper.createCopyWithReasonableDeadline( this );
    }

    @Override
    public int getNumberOfAttempts()
    {
        return fConnectAttempts;
    }

    /**
     * Provides a string for logging that represents the group being connected to.
     * 
     * @return The log string for the group being connected to.
     */
    @Override
    public String getLogString()
    {
        // A null address or UUID appears as the text null, since string concatenation does not
        // throw on null.
        String logString = getClass().getSimpleName() + " at " + fSocketAddress + " for group " +  fGroupUuid;
        
        return logString;
    }
    
    /**
     * Returns true when the implementation class requires the group to have a hidden
     * barrier to perform the connect.
     * 
     * @return Always false for this implementation.
     */
    @Override
    public boolean peersConnectingAsGroupShareBarrier()
    {
        return false;
    }
    
    public long getConnectionId() {
    	return fConnectionId;
    }
    
    /**
     * Create a copy of this instance whose socket address uses the given InetAddress
     * with the same port. The requested reconnectability is taken from the system
     * settings and the connection id is reset.
     * @param host The new InetAddress for the host.
     * @return A new instance pointing to the given address.
     */
    public ServerSocketConnectInfo createMangledConnectionInfo(InetAddress host) {
        // Reads the current address's port, so fSocketAddress must be non-null. A null host makes
        // InetSocketAddress use the wildcard address. Keep-alive fields are copied raw, so unset
        // values stay unset.
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                new InetSocketAddress(host, fSocketAddress.getPort()), 
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault(),
                DEFAULT_CONNECTION_ID );
    }

    /**
     * Like every copy method below, this builds through the constructor, so the copy reads the
     * reconnectability intervals again from the current settings instead of copying them. Every
     * other field except the replaced one carries over, including the connection id and the
     * requested reconnectability.
     */
    public ServerSocketConnectInfo createCopyReplaceSecurityDescription(
            ConnectorSecurityDescription securityDescription) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                fSocketAddress,
                fGroupUuid,
                securityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                fConnectionId);
    }

    public ServerSocketConnectInfo createCopyReplaceGroupImplementation(
            Class<? extends CommunicationGroup> implementation) {
        return new ServerSocketConnectInfo(implementation,
                fSocketAddress,
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                fConnectionId);

    }
    
    /**
     * Declared by the supertype, so it can be reached through ConnectInfo, while the return type
     * stays this class.
     */
    @Override
    public ServerSocketConnectInfo createCopyReplaceDeadline(long deadline) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                fSocketAddress,
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                deadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                fConnectionId);
    }
    
    /**
     * Takes the address as given, without resolving it again; a null socket is accepted and shows
     * as null in getLogString.
     */
    public ServerSocketConnectInfo createCopyReplaceSocket(InetSocketAddress socket) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                socket,
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                fConnectionId);

    }
    
    public ServerSocketConnectInfo createCopyReplaceJoinTimeLimit(long joinTimeLimit) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                fSocketAddress,
                fGroupUuid,
                fSecurityDescription,
                joinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                fConnectionId);
    }

    /**
     * The accept-info factory uses this to override the reconnectability flag that was picked from
     * the settings.
     */
    public ServerSocketConnectInfo createCopyReplaceRequestsReconnectability(boolean requestsReconnectability) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                fSocketAddress,
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                requestsReconnectability,
                fConnectionId);
    }

    /**
     * The only shown way a connection id replaces DEFAULT_CONNECTION_ID;
     * createMangledConnectionInfo resets it to -1 again.
     */
    public ServerSocketConnectInfo createCopyReplaceConnectionId(long connectionId) {
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                fSocketAddress,
                fGroupUuid,
                fSecurityDescription,
                fJoinTimeLimit,
                fDeadline,
                fConnectAttempts,
                fKeepAlivePeriod,
                fKeepAliveTimeUnit,
                fRequestsReconnectability,
                connectionId);
    }

    /**
     * The requested reconnectability is taken from the system settings and the
     * connection id is left unresolved.
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
            Class<? extends CommunicationGroup> communicationGroupClass,
            final InetSocketAddress socketAddress,
            final UUID groupUuid,
            final ConnectorSecurityDescription securityDescription,
            final long joinTimeLimit,
            final long deadline,
            final int connectAttempts,
            final long keepAlivePeriod,
            final TimeUnit keepAliveTimeUnit)
    {
        // Every other factory ends here, so each freshly created info starts with connection id -1
        // and the reconnectability flag from the settings. Keep-alive values are stored as passed,
        // so 0 or null stay unset and fall back when read.
        return new ServerSocketConnectInfo(communicationGroupClass,
                socketAddress,
                groupUuid,
                securityDescription,
                joinTimeLimit,
                deadline,
                connectAttempts,
                keepAlivePeriod,
                keepAliveTimeUnit,
               ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault(),
                DEFAULT_CONNECTION_ID );
    }
    
    /**
     * Uses the keep-alive settings from the system environment or their defaults.
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(
            Class<? extends CommunicationGroup> communicationGroupClass,
            final InetSocketAddress socketAddress,
            final UUID groupUuid,
            final ConnectorSecurityDescription securityDescription,
            final long joinTimeLimit,
            final long deadline,
            final int connectAttempts )
    {
        // Resolves keep-alive once, at creation, and stores the result. Later environment changes
        // therefore do not affect this instance, unlike the read-time fallback for unset values.
        return createServerSocketConnectInfo(communicationGroupClass,
                socketAddress,
                groupUuid,
                securityDescription,
                joinTimeLimit,
                deadline,
                connectAttempts,
                KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault(),
                KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault());
    }

    public static ServerSocketConnectInfo createServerSocketConnectInfo(
            final Class<? extends CommunicationGroup> communicationGroupClass,
            final String serverSocketHost,
            final int serverSocketPort,
            final UUID groupUuid,
            final ConnectorSecurityDescription securityDescription,
            final long joinTimeLimit,
            final long deadline,
            final int connectAttempts)
    {
        // InetSocketAddress(String, int) tries to resolve the host name now. If the lookup fails,
        // the address is left unresolved; a null host or a port outside 0 to 65535 throws
        // IllegalArgumentException.
        return createServerSocketConnectInfo(communicationGroupClass,
                new InetSocketAddress(serverSocketHost, serverSocketPort),
                groupUuid,
                securityDescription,
                joinTimeLimit,
                deadline,
                connectAttempts);
    }
   
    /**
     * Builds the connect info matching the given accept info, connecting to the given host and port.
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(final ServerSocketAcceptInfo serverSocketAcceptInfo,
            final String serverSocketHost,
            final int serverSocketPort)
    {
        // The connector description is derived from the acceptor description. The reconnectability
        // flag that the inner factory reads from the settings is then replaced with the accept
        // info's flag, so two instances are built and the first is discarded. Keep-alive comes
        // from the system or defaults, not from the accept info.
        return createServerSocketConnectInfo(serverSocketAcceptInfo.getGroupImplementation(),
                new InetSocketAddress(serverSocketHost, serverSocketPort),
                serverSocketAcceptInfo.getGroupUUID(),
                serverSocketAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription(),
                serverSocketAcceptInfo.getJoinTimeLimit(),
                serverSocketAcceptInfo.getDeadline(),
                serverSocketAcceptInfo.getNumberOfAttempts()).createCopyReplaceRequestsReconnectability(
                        serverSocketAcceptInfo.getRequestsReconnectability());
    }

    @Override
    public boolean equals( final Object o )
    {
        // Compares every field except the four reconnectability intervals, so instances that
        // differ only in settings read at creation are equal.
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final ServerSocketConnectInfo that = ( ServerSocketConnectInfo )o;

        // Keep-alive period is compared raw, so a stored 0 and a stored default period differ even
        // though getKeepAlivePeriod may return the same value for both.
        if ( fJoinTimeLimit != that.fJoinTimeLimit ) return false;
        if ( fDeadline != that.fDeadline ) return false;
        if ( fConnectAttempts != that.fConnectAttempts ) return false;
        if ( fKeepAlivePeriod != that.fKeepAlivePeriod ) return false;
        if ( fRequestsReconnectability != that.fRequestsReconnectability ) return false;
        if ( fConnectionId != that.fConnectionId ) return false;
        // Null-tolerant comparisons: two nulls match, while null against non-null does not. The
        // TimeUnit compared below is an enum, so identity comparison suffices.
        if ( fCommunicationGroupClass != null
             ? !fCommunicationGroupClass.equals( that.fCommunicationGroupClass )
             : that.fCommunicationGroupClass != null ) return false;
        if ( fSocketAddress != null ? !fSocketAddress.equals( that.fSocketAddress )
                                      : that.fSocketAddress != null ) return false;
        if ( fGroupUuid != null ? !fGroupUuid.equals( that.fGroupUuid ) : that.fGroupUuid != null ) return false;
        if ( fSecurityDescription != null ? !fSecurityDescription.equals( that.fSecurityDescription ) : that.fSecurityDescription != null )
            return false;
        //noinspection RedundantIfStatement
        if ( fKeepAliveTimeUnit != that.fKeepAliveTimeUnit ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the fields equals uses, which keeps equal instances at equal hashes.
        int result = fCommunicationGroupClass != null ? fCommunicationGroupClass.hashCode() : 0;
        result = 31 * result + ( fSocketAddress != null ? fSocketAddress.hashCode() : 0 );
        result = 31 * result + ( fGroupUuid != null ? fGroupUuid.hashCode() : 0 );
        result = 31 * result + ( fSecurityDescription != null ? fSecurityDescription.hashCode() : 0 );
        // Each long is folded by XOR-ing its high half into its low half; e.g. a connection id of
        // -1 gives 0xFFFFFFFF00000000, whose int cast is 0.
        result = 31 * result + ( int )( fJoinTimeLimit ^ ( fJoinTimeLimit >>> 32 ) );
        result = 31 * result + ( int )( fDeadline ^ ( fDeadline >>> 32 ) );
        result = 31 * result + fConnectAttempts;
        result = 31 * result + ( int )( fKeepAlivePeriod ^ ( fKeepAlivePeriod >>> 32 ) );
        result = 31 * result + ( fKeepAliveTimeUnit != null ? fKeepAliveTimeUnit.hashCode() : 0 );
        // true adds 1, false adds 0.
        result = 31 * result + ( fRequestsReconnectability ? 1 : 0 );
        result = 31 * result + ( int )( fConnectionId ^ ( fConnectionId >>> 32 ) );
        
        return result;
    }

    @Override
    public String toString()
    {
        // Prints raw fields, not the getter fallbacks, and only the simple name of the group
        // class.
        StringBuilder sb = new StringBuilder( "ServerSocketConnectInfo{" +
                                              fSocketAddress +
                                              ", fGroupUuid=" + fGroupUuid +
                                              ", fRequestsReconnectability=" + fRequestsReconnectability +
                                              ", fConnectionId=" + fConnectionId +
                                              ", fSecurityDescription=" + fSecurityDescription +
                                              ", fCommunicationGroupClass=" + fCommunicationGroupClass.getSimpleName()
                                             );
        // Join time limit and attempts appear only when they differ from these fixed values; e.g.
        // a limit of 60000 is omitted, while 30000 prints as ", fJoinTimeLimit=30000".
        if ( fJoinTimeLimit != 60000 )
        {
            sb.append( ", fJoinTimeLimit=" ).append( fJoinTimeLimit );
        }
        if ( fConnectAttempts != 5 )
        {
            sb.append( ", fConnectAttempts=" ).append( fConnectAttempts );
        }
        // Period and unit are printed together when either one differs; a stored period of 0
        // prints as 0, even though getKeepAlivePeriod would substitute a value.
        if ( fKeepAlivePeriod != 10 ||
             fKeepAliveTimeUnit != KeepAlive.DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT )
        {
            sb.append( ", fKeepAlivePeriod=" ).append( fKeepAlivePeriod );
            sb.append( ", fKeepAliveTimeUnit=" ).append( fKeepAliveTimeUnit );
        }
        sb.append( "}" );
        return sb.toString();
    }

    /**
     * Runs on the receiving side in place of the constructor, so no settings are read again here.
     */
    private void readObject( final ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // Restores all fields, the sender's reconnectability intervals included. The address is
        // then rebuilt from host name and port, so the receiving JVM resolves the name itself;
        // getHostName may do a reverse lookup when the sent address held only an IP.
        in.defaultReadObject();
        
        // Recreate the internal InetSocketAddress after deserialization, keeping the host and port.
        fSocketAddress = new InetSocketAddress(fSocketAddress.getHostName(), fSocketAddress.getPort());
    }
}
