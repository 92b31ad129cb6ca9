/*
 * Serializable connect info for brokered connections that wraps one BrokeredAcceptInfo. Most
 * getters pass straight through to it, but the security description is converted from acceptor
 * form to connector form, and deadline checks go through JoinInfo.DeadlineHelper. Copies never
 * change this object; they wrap a new accept info instead. Equality and hashing depend only on the
 * wrapped accept info.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Connect information for brokered connections. Wraps up a BrokeredAcceptInfo
 */
public final class BrokeredSocketConnectInfo implements ConnectInfo, Serializable {
    private static final long serialVersionUID = 8093046328924431843L;
    /**
     * The only state; every getter below reads through it.
     */
    private final BrokeredAcceptInfo fBrokeredAcceptInfo;

    public BrokeredSocketConnectInfo( final BrokeredAcceptInfo brokeredAcceptInfo ) {
        fBrokeredAcceptInfo = brokeredAcceptInfo;
    }

    @Override
    public UUID getGroupUUID() {
        return fBrokeredAcceptInfo.getGroupUUID();
    }

    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fBrokeredAcceptInfo.getGroupImplementation();
    }

    @Override
    public boolean hasExpired() {
        // Expiry and remaining time are computed by JoinInfo.DeadlineHelper from this object
        // rather than by the wrapped accept info.
        return JoinInfo.DeadlineHelper.hasExpired( this );
    }

    @Override
    public long getRemainingTime() {
        return JoinInfo.DeadlineHelper.getRemainingTime( this );
    }

    @Override
    public ConnectorSecurityDescription getConnectorSecurityDescription() {
        // Creates a new connector-side description from the acceptor's security description on
        // each call.
        return fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();
    }

    public BrokerClientInfo getBrokerClientInfo() {
        return fBrokeredAcceptInfo.getBrokerClientInfo();
    }

    public ServerSocketAcceptInfo getBrokeredConnectorAcceptInfo() {
        // The remote accept info. BrokeredConnector uses it as the template for its local acceptor
        // after replacing the port offset and step.
        return fBrokeredAcceptInfo.getRemoteAcceptInfo();
    }

    public long getBrokeredConnectAcceptorTimeout() {
        return fBrokeredAcceptInfo.getBrokeredConnectAcceptorTimeout();
    }

    @Override
    public long getDeadline() {
        return fBrokeredAcceptInfo.getDeadline();
    }

    @Override
    public long getHandShakeDeadline() {
        return fBrokeredAcceptInfo.getHandShakeDeadline();
    }

    @Override
    public long getJoinTimeLimit() {
        return fBrokeredAcceptInfo.getJoinTimeLimit();
    }

    @Override
    public long getKeepAlivePeriod() {
        return fBrokeredAcceptInfo.getKeepAlivePeriod();
    }

    @Override
    public TimeUnit getKeepAliveTimeUnit() {
        return fBrokeredAcceptInfo.getKeepAliveTimeUnit();
    }

    @Override
    public BrokeredSocketConnectInfo createCopyWithReasonableDeadline() {
        // The cast requires the helper to return an instance of this class; any other ConnectInfo
        // type would throw ClassCastException.
        return (BrokeredSocketConnectInfo)JoinInfo.DeadlineHelper.createCopyWithReasonableDeadline( this );
    }

    @Override
    public BrokeredSocketConnectInfo createCopyReplaceDeadline( long deadline ) {
        // The deadline is replaced in a copy of the accept info, which is then wrapped in a new
        // connect info.
        final BrokeredAcceptInfo bai = fBrokeredAcceptInfo.createCopyReplaceDeadline( deadline );
        return new BrokeredSocketConnectInfo( bai );
    }

    @Override
    public int getNumberOfAttempts() {
        return fBrokeredAcceptInfo.getNumberOfAttempts();
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " for " + fBrokeredAcceptInfo.getLogString();
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        return fBrokeredAcceptInfo.peersConnectingAsGroupShareBarrier();
    }

    @Override
    public boolean equals( final Object o ) {
        if( this == o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }

        final BrokeredSocketConnectInfo that = (BrokeredSocketConnectInfo)o;

        // Two instances are equal when their wrapped accept infos are equal or both are null.
        if( fBrokeredAcceptInfo != null ? !fBrokeredAcceptInfo.equals( that.fBrokeredAcceptInfo ) : that.fBrokeredAcceptInfo != null ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null accept info, matching equals, which treats two null-wrapping instances
        // as equal.
        return fBrokeredAcceptInfo != null ? fBrokeredAcceptInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BrokeredSocketConnectInfo{" +
               "fBrokeredAcceptInfo=" + fBrokeredAcceptInfo +
               '}';
    }
}
