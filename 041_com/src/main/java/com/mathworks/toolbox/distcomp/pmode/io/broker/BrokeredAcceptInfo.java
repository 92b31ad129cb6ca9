package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * {@link AcceptInfo} used when we want to setup our {@link CommunicationGroup} by first
 * connecting to a brokering service which will provide connections to the
 * peers in the group.
 */
public final class BrokeredAcceptInfo implements AcceptInfo, Serializable {
    
    /**
     * Set explicitly so that serialized instances stay compatible. Changing it stops earlier
     * serialized forms from deserializing.
     */
    private static final long serialVersionUID = -5061840021165424842L;
    
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    private final UUID fGroupUuid;
    private final BrokerClientInfo fBrokerClientInfo;
    private final long fJoinTimeLimit;
    
    /**
     * The overall time we wait for the peer to send us a connection.
     * 
     * <p>Normally the peer will try to set up a connection on the first occasion
     * it is asked to and then return to us. Because of this,  we would expect
     * to receive prompt notification of whether the peer successfully connected.
     * However, there is an edge case where the peer may try all possible ways of
     * sending the message but be unable to connect and fail to send any connection
     * to us. In this case, it would not notify us as to arrival or failure of a message.
     * 
     * <p>We use a separate timeout to fail if we get no response from the peer so that
     * the deadline in the {@link AcceptInfo} used by the peer can fail quickly.
     * Eventually, the {@link #fJoinTimeLimit} will pass and the broker will
     * invalidate the connections, thus cleaning up all peers which have propagated the connections.
     */
    private final long fBrokeredConnectAcceptorTimeout;
    
    /**
     * The {@link AcceptInfo} used by the peer to setup the AcceptCommunicationGroup
     * and later accept a connection from us to the peer.
     * 
     * <p>This should have no deadline defined (i.e. be set to {@link Long#MAX_VALUE})
     * otherwise the peer may fail before we send it a connection.
     */
    private final ServerSocketAcceptInfo fRemoteAcceptInfo;
    
    /** The deadline to use if the {@link BrokeredAcceptInfo} is not overriding the
     * {@link AcceptInfo#getDeadline()} with another.
     */
    private final long fDeadline;
    
    /** Maximum number of connections to try. */
    private final int fBrokeredConnectAttempts;
    
    /** The keep-alive period. */
    private final long fKeepAlivePeriod;
    
    /** The keep-alive time unit. */
    private final TimeUnit fKeepAliveTimeUnit;
    
    /**
     * Returned by getRequestsReconnectability. It is not compared in equals or hashCode.
     */
    private final boolean fUseReliableConnections;
    
    /**
     * These four values are always copied from fRemoteAcceptInfo in the constructor and are never
     * passed in separately.
     */
    private final long fReconnectabilityHeartbeatIntervalMillis;
    private final long fReconnectabilityCheckIntervalMillis;
    private final long fReconnectabilityTimeLimitMillis;
    private final long fReconnectabilityResendCheckIntervalMillis;
    
    /**
     * Constructor with normal-case minimal parameters to specify this properly. 
     * 
     * @param communicationGroupClass {@link CommunicationGroup} to be set up
     * by the broker.
     * @param groupUuid Unique identifer for the group we are joining.
     * 
     * @param brokerClientInfo Information about the broker we are connecting to.
     * @param joinTimeLimit See {@link #getJoinTimeLimit()}
     * @param brokeredConnectAcceptorTimeout See {@link #getBrokeredConnectAcceptorTimeout()}.
     * @param deadline See {@link #getDeadline()}
     * @param brokeredConnectAttempts Number of times we try to broker the connection.
     * @param remoteAcceptInfo See {@link #getRemoteAcceptInfo}
     * @param useReliableConnections Whether reliable connections are requested.
     */
    private BrokeredAcceptInfo(Class<? extends CommunicationGroup> communicationGroupClass,
            UUID groupUuid, BrokerClientInfo brokerClientInfo, long joinTimeLimit,
            long brokeredConnectAcceptorTimeout, long deadline, int brokeredConnectAttempts,
            ServerSocketAcceptInfo remoteAcceptInfo, boolean useReliableConnections) {
        // This check runs only when assertions are enabled. Without them, a remoteAcceptInfo with
        // a finite deadline is accepted silently.
        assert remoteAcceptInfo.getDeadline() == Long.MAX_VALUE
        : "remoteAcceptInfo should have no deadline, not " + remoteAcceptInfo.getDeadline();
        fCommunicationGroupClass = communicationGroupClass;
        fGroupUuid = groupUuid;
        fBrokerClientInfo = brokerClientInfo;
        fJoinTimeLimit = joinTimeLimit;
        fBrokeredConnectAcceptorTimeout = brokeredConnectAcceptorTimeout;
        fDeadline = deadline;
        fBrokeredConnectAttempts = brokeredConnectAttempts;
        fRemoteAcceptInfo = remoteAcceptInfo;
        // The keep-alive settings are read from the remote accept info rather than passed in, so
        // both sides use the same period and unit.
        fKeepAlivePeriod = fRemoteAcceptInfo.getKeepAlivePeriod();
        fKeepAliveTimeUnit = fRemoteAcceptInfo.getKeepAliveTimeUnit();
        fUseReliableConnections = useReliableConnections;
        fReconnectabilityHeartbeatIntervalMillis = fRemoteAcceptInfo.getReconnectabilityHeatbeatIntervalMillis();
        fReconnectabilityCheckIntervalMillis = fRemoteAcceptInfo.getReconnectabilityCheckIntervalMillis();
        fReconnectabilityTimeLimitMillis = fRemoteAcceptInfo.getReconnectabilityTimeLimitMillis();
        fReconnectabilityResendCheckIntervalMillis = fRemoteAcceptInfo.getReconnectabilityResendCheckIntervalMillis();
    }
    
    // Implementation of AcceptInfo Interface
    /** {@inheritDoc} */
    @Override
    public UUID getGroupUUID() {
        return fGroupUuid;
    }
    
    /** {@inheritDoc} */
    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fCommunicationGroupClass;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean hasExpired() {
        // Expiry and remaining time are both derived from getDeadline(), which returns fDeadline.
        // They are not derived from the remote accept info.
        return JoinInfo.DeadlineHelper.hasExpired(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public long getRemainingTime() {
        return JoinInfo.DeadlineHelper.getRemainingTime(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        // Delegates to the remote accept info, so the security description is the one the peer
        // uses to accept.
        return fRemoteAcceptInfo.getAcceptorSecurityDescription();
    }
    
    /** {@inheritDoc} */
    @Override
    public long getDeadline() {
        return fDeadline;
    }
    
    /** {@inheritDoc} */
    @Override
    public long getHandShakeDeadline() {
        // The handshake deadline is computed from this object's own deadline by the shared helper.
        return JoinInfo.DeadlineHelper.getReasonableHandShakeDeadline(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public long getJoinTimeLimit() {
        return fJoinTimeLimit;
    }
    
    /** {@inheritDoc} */
    @Override
    public BrokeredAcceptInfo createCopyWithReasonableDeadline() {
        // The cast assumes the helper returns a BrokeredAcceptInfo. Any other type throws
        // ClassCastException here.
        return (BrokeredAcceptInfo) JoinInfo.DeadlineHelper.createCopyWithReasonableDeadline(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public int getNumberOfAttempts() {
        // This count is the brokeredConnectAttempts given at construction.
        return fBrokeredConnectAttempts;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getLogString() {
        // Uses the broker's log string instead of toString, so only the broker summary and group
        // UUID appear.
        return getClass().getSimpleName() + " using " + fBrokerClientInfo.getLogString() + " for group " + fGroupUuid;
    }
    
    /**
     * Whether reliable connections were requested for this group.
     */
    @Override
    public boolean getRequestsReconnectability() {
        return fUseReliableConnections;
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
    
    /**
     * Always true, whatever the constructor arguments.
     */
    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        // ALWAYS use the broker, which forces peers to share the barrier
        return true;
    }
    
    BrokerClientInfo getBrokerClientInfo() {
        return fBrokerClientInfo;
    }
    
    /**
     * The overall time we wait for the peer to send us a connection.
     * 
     * <p>Normally the peer will try to set up a connection on the first occasion
     * it is asked to and then return to us. Because of this,  we would expect
     * to receive prompt notification of whether the peer successfully connected.
     * However, there is an edge case where the peer may try all possible ways of
     * sending the message but be unable to connect and fail to send any connection
     * to us. In this case, it would not notify us as to arrival or failure of a message.
     * 
     * <p>We use a separate timeout to fail if we get no response from the peer so that
     * the deadline in the {@link AcceptInfo} used by the peer can fail quickly.
     * Eventually, the {@link #getJoinTimeLimit()} will pass and the broker will
     * invalidate the connections, thus cleaning up all peers which have propagated the connections.
     */
    public long getBrokeredConnectAcceptorTimeout() {
        return fBrokeredConnectAcceptorTimeout;
    }
    
    /**
     * The {@link AcceptInfo} used by the peer to setup the AcceptCommunicationGroup
     * and later accept a connection from us to the peer.
     * 
     * <p>This should have no deadline defined (i.e. be set to {@link Long#MAX_VALUE})
     * otherwise the peer may fail before we send it a connection.
     */
    public ServerSocketAcceptInfo getRemoteAcceptInfo() {
        return fRemoteAcceptInfo;
    }
    
    @Override
    public long getKeepAlivePeriod() {
        return fKeepAlivePeriod;
    }
    
    @Override
    public TimeUnit getKeepAliveTimeUnit() {
        return fKeepAliveTimeUnit;
    }
    
    @Override
    public BrokeredAcceptInfo createCopyReplaceDeadline(long deadline) {
        // Every field except the deadline is carried over. Keep-alive and reconnectability values
        // are re-read from the same fRemoteAcceptInfo, so the copy matches the original.
        return createBrokeredAcceptInfo(fCommunicationGroupClass, fGroupUuid, fBrokerClientInfo, fJoinTimeLimit,
                fBrokeredConnectAcceptorTimeout, deadline, fBrokeredConnectAttempts, fRemoteAcceptInfo,
                fUseReliableConnections);
    }
    
    /**
     * Factory method with normal-case minimal parameters to specify this properly. 
     * 
     * @param communicationGroupClass {@link CommunicationGroup} to be set up
     * by the broker.
     * @param groupUuid Unique identifer for the group we are joining.
     * 
     * @param brokerClientInfo Information about the broker we are connecting to.
     * @param joinTimeLimit See {@link #getJoinTimeLimit()}
     * @param brokeredConnectAcceptorTimeout See {@link #getBrokeredConnectAcceptorTimeout()}.
     * @param deadline See {@link #getDeadline()}
     * @param brokeredConnectAttempts Number of times we try to broker the connection.
     * @param remoteAcceptInfo See {@link #getRemoteAcceptInfo}
     * @param useReliableConnections Whether reliable connections are requested.
     */
    public static BrokeredAcceptInfo createBrokeredAcceptInfo(Class<? extends CommunicationGroup> communicationGroupClass,
            UUID groupUuid, BrokerClientInfo brokerClientInfo, long joinTimeLimit,
            long brokeredConnectAcceptorTimeout, long deadline, int brokeredConnectAttempts,
            ServerSocketAcceptInfo remoteAcceptInfo, boolean useReliableConnections) {
        // All creation goes through the private constructor, so the remote-deadline assertion
        // covers every instance, including copies.
        return new BrokeredAcceptInfo(communicationGroupClass, groupUuid, brokerClientInfo, joinTimeLimit,
                brokeredConnectAcceptorTimeout, deadline, brokeredConnectAttempts, remoteAcceptInfo,
                useReliableConnections);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof. The class is final, so both give the same result.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        final BrokeredAcceptInfo that = (BrokeredAcceptInfo) o;
        
        // Equality covers the acceptor timeout, attempts, deadline, join time limit, broker info,
        // group UUID and remote accept info. hashCode must use these same fields.
        if (fBrokeredConnectAcceptorTimeout != that.fBrokeredConnectAcceptorTimeout) {
            return false;
        }
        if (fBrokeredConnectAttempts != that.fBrokeredConnectAttempts) {
            return false;
        }
        if (fDeadline != that.fDeadline) {
            return false;
        }
        if (fJoinTimeLimit != that.fJoinTimeLimit) {
            return false;
        }
        // A null field equals only a null field.
        if (fBrokerClientInfo != null ? !fBrokerClientInfo.equals(that.fBrokerClientInfo) : that.fBrokerClientInfo != null) {
            return false;
        }
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) {
            return false;
        }
        if (fRemoteAcceptInfo != null ? !fRemoteAcceptInfo.equals(that.fRemoteAcceptInfo) : that.fRemoteAcceptInfo != null) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Same fields as equals, so equal objects hash alike. A null field contributes 0.
        int result = fGroupUuid != null ? fGroupUuid.hashCode() : 0;
        result = 31 * result + (fBrokerClientInfo != null ? fBrokerClientInfo.hashCode() : 0);
        // Each long is folded to an int by XOR-ing its high and low halves. For example,
        // 4294967297 (2^32 + 1) gives 4294967297 ^ 1 = 4294967296, which casts to 0.
        result = 31 * result + (int) (fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int) (fBrokeredConnectAcceptorTimeout ^ (fBrokeredConnectAcceptorTimeout >>> 32));
        result = 31 * result + (int) (fDeadline ^ (fDeadline >>> 32));
        // Each step multiplies the running result by 31 before adding the next field, so field
        // order changes the hash.
        result = 31 * result + fBrokeredConnectAttempts;
        result = 31 * result + (fRemoteAcceptInfo != null ? fRemoteAcceptInfo.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        // The deadline, group class and reliability flag are not printed.
        return "BrokeredAcceptInfo{" +
                "fGroupUuid=" + fGroupUuid +
                ", fBrokerClientInfo=" + fBrokerClientInfo +
                ", fJoinTimeLimit=" + fJoinTimeLimit +
                ", fBrokeredConnectAcceptorTimeout=" + fBrokeredConnectAcceptorTimeout +
                ", fBrokeredConnectAttempts=" + fBrokeredConnectAttempts +
                ", fRemoteAcceptInfo=" + fRemoteAcceptInfo +
                '}';
    }
}
