package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.util.UUID;

/**
 * Info used to create a connected Connection to a peer who is also using this broker.
 */
public final class BrokeredAcceptInfo
    implements AcceptInfo {

    /**
     * Never null: equals, hashCode and getLogString call methods on this field without a null
     * check.
     */
    private final UUID fGroupUuid;
    /**
     * Never null, for the same reason as the group UUID.
     */
    private final BrokerClientInfo fBrokerClientInfo;

    /**
     * The interval, in milliseconds, associated with brokered connect attempts.
     */
    private final long fBrokeredConnectAcceptorInterval;
    /**
     * Milliseconds. Reported as this info's handshake timeout in place of the remote accept info's
     * own value. BrokeredActiveAcceptor also uses it as the idle time before a connect thread
     * exits.
     */
    private final long fBrokeredConnectAcceptorTimeout;
    private final int fBrokeredConnectAttempts;
    /**
     * Never null: the security description, equals and hashCode all go through it.
     */
    private final ServerSocketAcceptInfo fRemoteAcceptInfo;

    /**
     * @param brokeredConnectAcceptorTimeout used as the handShakeTimeout of this accept info.
     * @param connectAttempts the number of connect attempts reported by {@link #getConnectAttempts()}.
     * @param remoteAcceptInfo the accept info that gets passed onto our peers.
     * Its {@link ServerSocketAcceptInfo#getHandShakeTimeout() handShakeTimeout} will not be used, instead, the
     * {@link #getBrokeredConnectAcceptorTimeout() brokeredConnectAcceptorTimeout} will be used.
     */
    public BrokeredAcceptInfo(
        UUID                               groupUuid,
        BrokerClientInfo                   brokerClientInfo,
        long                               brokeredConnectAcceptorInterval,
        long                               brokeredConnectAcceptorTimeout,
        int                                connectAttempts,
        ServerSocketAcceptInfo             remoteAcceptInfo)
    {
        fGroupUuid = groupUuid;
        fBrokerClientInfo = brokerClientInfo;
        fBrokeredConnectAcceptorInterval = brokeredConnectAcceptorInterval;
        fBrokeredConnectAcceptorTimeout = brokeredConnectAcceptorTimeout;
        fBrokeredConnectAttempts = connectAttempts;
        fRemoteAcceptInfo = remoteAcceptInfo;
    }

    @Override
    public UUID getGroupUUID() {
        return fGroupUuid;
    }

    @Override
    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        // Delegated, so this info and the accept info handed to peers always report the same
        // security description.
        return fRemoteAcceptInfo.getAcceptorSecurityDescription();
    }

    @Override
    public long getHandShakeTimeout() {
        // Deliberately not fRemoteAcceptInfo.getHandShakeTimeout(); brokered accepts use the
        // brokered acceptor timeout.
        return fBrokeredConnectAcceptorTimeout;
    }

    @Override
    public int getConnectAttempts() {
        return fBrokeredConnectAttempts;
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " using " + fBrokerClientInfo.getLogString() + " for group " + fGroupUuid;
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        // Always true for brokered accepts, whatever the remote accept info would report.
        return true;
    }

    /**
     * @return the {@link BrokerClientInfo} that was passed to the constructor.
     */
    BrokerClientInfo getBrokerClientInfo() {
        return fBrokerClientInfo;
    }

    /**
     * @return the brokered connect acceptor interval in milliseconds.
     */
    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public long getBrokeredConnectAcceptorInterval() {
        return fBrokeredConnectAcceptorInterval;
    }

    /**
     * @return a time in milliseconds that is used as the handShakeTimeout of this accept info.
     */
    public long getBrokeredConnectAcceptorTimeout() {
        return fBrokeredConnectAcceptorTimeout;
    }

    /**
     * @return the accept info that gets passed onto our peers.
     * Its {@link ServerSocketAcceptInfo#getHandShakeTimeout() handShakeTimeout} will not be used, instead, the
     * {@link #getBrokeredConnectAcceptorTimeout() brokeredConnectAcceptorTimeout} will be used.
     */
    public ServerSocketAcceptInfo getRemoteAcceptInfo() {
        return fRemoteAcceptInfo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BrokeredAcceptInfo that = (BrokeredAcceptInfo) o;

        // Every field takes part, and each one also feeds hashCode, so the two methods must change
        // together.
        if (fBrokeredConnectAcceptorInterval != that.fBrokeredConnectAcceptorInterval) {
            return false;
        }
        if (fBrokeredConnectAcceptorTimeout != that.fBrokeredConnectAcceptorTimeout) {
            return false;
        }
        if (fBrokeredConnectAttempts != that.fBrokeredConnectAttempts) {
            return false;
        }
        if (!fBrokerClientInfo.equals(that.fBrokerClientInfo)) {
            return false;
        }
        if (!fGroupUuid.equals(that.fGroupUuid)) {
            return false;
        }
        if (!fRemoteAcceptInfo.equals(that.fRemoteAcceptInfo)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = fGroupUuid.hashCode();
        result = 31 * result + fBrokerClientInfo.hashCode();
        // Folds the 64-bit value into an int by XOR of its high and low halves, as Long.hashCode
        // does. For example, 4294967301 (2^32 + 5) gives 5 ^ 1 = 4.
        result = 31 * result + (int) (fBrokeredConnectAcceptorInterval ^ (fBrokeredConnectAcceptorInterval >>> 32));
        result = 31 * result + (int) (fBrokeredConnectAcceptorTimeout ^ (fBrokeredConnectAcceptorTimeout >>> 32));
        result = 31 * result + fBrokeredConnectAttempts;
        result = 31 * result + fRemoteAcceptInfo.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BrokeredAcceptInfo{" +
            "fGroupUuid=" + fGroupUuid +
            ", fBrokerClientInfo=" + fBrokerClientInfo +
            ", fBrokeredConnectAcceptorInterval=" + fBrokeredConnectAcceptorInterval +
            ", fBrokeredConnectAcceptorTimeout=" + fBrokeredConnectAcceptorTimeout +
            ", fBrokeredConnectAttempts=" + fBrokeredConnectAttempts +
            ", fRemoteAcceptInfoTemplate=" + fRemoteAcceptInfo +
            '}';
    }
}
