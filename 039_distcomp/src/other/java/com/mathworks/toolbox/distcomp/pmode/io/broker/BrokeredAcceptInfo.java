/*
 * Holds, as an immutable serializable value, what an acceptor needs to join a group through a
 * broker: group id and implementation class, broker client settings, timeouts, attempt count,
 * deadline and the server-socket accept info for the remote side. Deadline questions go to
 * JoinInfo.DeadlineHelper, working from the deadline stored here. Security and keep-alive settings
 * come from the wrapped server-socket info. Instances are built through the static factory, which
 * createCopyReplaceDeadline also uses.
 */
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
 * Describes how to accept peers of a group through a broker.
 */
public final class BrokeredAcceptInfo implements AcceptInfo, Serializable
{
    private static final long serialVersionUID = -5061840021165424842L;

    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    private final UUID fGroupUuid;
    private final BrokerClientInfo fBrokerClientInfo;
    private final long fJoinTimeLimit;
    private final long fBrokeredConnectAcceptorTimeout;
    /**
     * Absolute deadline for the whole accept; the wrapped remote info must carry none of its own.
     */
    private final long fDeadline;
    private final int fBrokeredConnectAttempts;

    /**
     * Server-socket details for the remote side; they supply the security description and the
     * keep-alive settings.
     */
    private final ServerSocketAcceptInfo fRemoteAcceptInfo;

    /**
     * Read from the remote info once, in the constructor, and fixed from then on.
     */
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;

    private BrokeredAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final BrokerClientInfo brokerClientInfo,
        final long joinTimeLimit,
        final long brokeredConnectAcceptorTimeout,
        final long deadline,
        final int brokeredConnectAttempts,
        final ServerSocketAcceptInfo remoteAcceptInfo)
    {
        // The remote info must have no deadline (Long.MAX_VALUE), because getDeadline reports only
        // the deadline held by this object.
        assert remoteAcceptInfo.getDeadline() == Long.MAX_VALUE : "remoteAcceptInfo should have no deadline, not " + remoteAcceptInfo.getDeadline();
        fCommunicationGroupClass = communicationGroupClass;
        fGroupUuid = groupUuid;
        fBrokerClientInfo = brokerClientInfo;
        fJoinTimeLimit = joinTimeLimit;
        fBrokeredConnectAcceptorTimeout = brokeredConnectAcceptorTimeout;
        fDeadline = deadline;
        fBrokeredConnectAttempts = brokeredConnectAttempts;
        fRemoteAcceptInfo = remoteAcceptInfo;
        fKeepAlivePeriod = fRemoteAcceptInfo.getKeepAlivePeriod();
        fKeepAliveTimeUnit = fRemoteAcceptInfo.getKeepAliveTimeUnit();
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
        return JoinInfo.DeadlineHelper.hasExpired(this);
    }

    @Override
    public long getRemainingTime()
    {
        return JoinInfo.DeadlineHelper.getRemainingTime(this);
    }


    @Override
    public AcceptorSecurityDescription getAcceptorSecurityDescription()
    {
        return fRemoteAcceptInfo.getAcceptorSecurityDescription();
    }

    @Override
    public long getDeadline()
    {
        return fDeadline;
    }

    @Override
    public long getHandShakeDeadline()
    {
        return JoinInfo.DeadlineHelper.getReasonableHandShakeDeadline(this);
    }

    @Override
    public long getJoinTimeLimit()
    {
        return fJoinTimeLimit;
    }

    @Override
    public BrokeredAcceptInfo createCopyWithReasonableDeadline()
    {
        // The helper returns a general type; the cast relies on it producing the same class it was
        // given.
        return (BrokeredAcceptInfo) JoinInfo.DeadlineHelper.createCopyWithReasonableDeadline(this);
    }

    @Override
    public int getNumberOfAttempts()
    {
        return fBrokeredConnectAttempts;
    }

    @Override
    public String getLogString()
    {
        // Identifies the broker only through its own log string, plus the group id.
        return getClass().getSimpleName() + " using " + fBrokerClientInfo.getLogString() + " for group " + fGroupUuid;
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier()
    {
        // Brokered accepts always report true here.
        return true;
    }

    BrokerClientInfo getBrokerClientInfo()
    {
        return fBrokerClientInfo;
    }

    public long getBrokeredConnectAcceptorTimeout()
    {
        return fBrokeredConnectAcceptorTimeout;
    }

    public ServerSocketAcceptInfo getRemoteAcceptInfo()
    {
        return fRemoteAcceptInfo;
    }

    @Override
    public long getKeepAlivePeriod()
    {
        return fKeepAlivePeriod;
    }

    @Override
    public TimeUnit getKeepAliveTimeUnit()
    {
        return fKeepAliveTimeUnit;
    }

    @Override
    public BrokeredAcceptInfo createCopyReplaceDeadline(final long newDeadline)
    {
        // Rebuilds through the factory with every field unchanged except the deadline, so the
        // constructor's assertion runs again on the same remote info.
        return createBrokeredAcceptInfo(fCommunicationGroupClass, fGroupUuid, fBrokerClientInfo, fJoinTimeLimit, fBrokeredConnectAcceptorTimeout, newDeadline, fBrokeredConnectAttempts, fRemoteAcceptInfo);
    }

    public static BrokeredAcceptInfo createBrokeredAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final BrokerClientInfo brokerClientInfo,
        final long joinTimeLimit,
        final long brokeredConnectAcceptorTimeout,
        final long deadline,
        final int brokeredConnectAttempts,
        final ServerSocketAcceptInfo remoteAcceptInfo)
    {
        return new BrokeredAcceptInfo(communicationGroupClass, groupUuid, brokerClientInfo, joinTimeLimit, brokeredConnectAcceptorTimeout, deadline, brokeredConnectAttempts, remoteAcceptInfo);
    }

    @Override
    public boolean equals(final Object o)
    {
        // Compares timeouts, attempt count, deadline, broker info, group id and remote info; the
        // group implementation class and the keep-alive fields take no part, the latter being read
        // from the remote info.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BrokeredAcceptInfo that = (BrokeredAcceptInfo) o;

        if (fBrokeredConnectAcceptorTimeout != that.fBrokeredConnectAcceptorTimeout) return false;
        if (fBrokeredConnectAttempts != that.fBrokeredConnectAttempts) return false;
        if (fDeadline != that.fDeadline) return false;
        if (fJoinTimeLimit != that.fJoinTimeLimit) return false;
        if (fBrokerClientInfo != null ? !fBrokerClientInfo.equals(that.fBrokerClientInfo) : that.fBrokerClientInfo != null)
            return false;
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) return false;
        if (fRemoteAcceptInfo != null ? !fRemoteAcceptInfo.equals(that.fRemoteAcceptInfo) : that.fRemoteAcceptInfo != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields that equals compares, using multiplier 31; each long is folded to
        // an int by XORing its high and low 32 bits, e.g. a deadline of 2^32 + 5 folds to 5 XOR 1
        // = 4.
        int result = fGroupUuid != null ? fGroupUuid.hashCode() : 0;
        result = 31 * result + (fBrokerClientInfo != null ? fBrokerClientInfo.hashCode() : 0);
        result = 31 * result + (int) (fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int) (fBrokeredConnectAcceptorTimeout ^ (fBrokeredConnectAcceptorTimeout >>> 32));
        result = 31 * result + (int) (fDeadline ^ (fDeadline >>> 32));
        result = 31 * result + fBrokeredConnectAttempts;
        result = 31 * result + (fRemoteAcceptInfo != null ? fRemoteAcceptInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "BrokeredAcceptInfo{" +
               "fGroupUuid=" + fGroupUuid +
               ", fBrokerClientInfo=" + fBrokerClientInfo +
               ", fJoinTimeLimit=" + fJoinTimeLimit +
               ", fBrokeredConnectAcceptorTimeout=" + fBrokeredConnectAcceptorTimeout +
               ", fDeadline=" + fDeadline +
               ", fBrokeredConnectAttempts=" + fBrokeredConnectAttempts +
               ", fRemoteAcceptInfo=" + fRemoteAcceptInfo +
               '}';
    }
}
