/*
 * Presents a BrokeredAcceptInfo as a ConnectInfo for the side that connects through the broker.
 * Nearly every getter passes straight through to the wrapped object. Expiry, remaining time and
 * the reasonable-deadline copy are computed by JoinInfo.DeadlineHelper from this wrapper's own
 * getters. The connector security description is derived from the acceptor's description. Copies
 * wrap a new accept info and leave this object unchanged, and equality and hashing depend only on
 * the wrapped object.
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
 * Class that contains information for using the broker to broker a connection.
 */
public final class BrokeredSocketConnectInfo implements ConnectInfo, Serializable {

	private static final long serialVersionUID = 8093046328924431843L;
	
	/**
	 * The only state. equals and hashCode tolerate null here, but almost every getter dereferences
	 * it without a check.
	 */
	private final BrokeredAcceptInfo fBrokeredAcceptInfo;

	public BrokeredSocketConnectInfo(final BrokeredAcceptInfo brokeredAcceptInfo) {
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
		// Computed from this wrapper's getters, such as getDeadline, rather than directly on the
		// wrapped accept info.
		return JoinInfo.DeadlineHelper.hasExpired(this);
	}

	@Override
	public long getRemainingTime() {
		return JoinInfo.DeadlineHelper.getRemainingTime(this);
	}

	@Override
	public ConnectorSecurityDescription getConnectorSecurityDescription() {
		// The connecting side's security settings are derived from the acceptor's security
		// description, so both ends follow one description.
		return fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();
	}

	public BrokerClientInfo getBrokerClientInfo() {
		return fBrokeredAcceptInfo.getBrokerClientInfo();
	}

	public ServerSocketAcceptInfo getBrokeredConnectorAcceptInfo() {
		// The accept info the broker supplies for the connector's side. BrokeredConnector uses it
		// as the base for its local passive acceptor.
		return fBrokeredAcceptInfo.getRemoteAcceptInfo();
	}

	public long getBrokeredConnectAcceptorTimeout() {
		// BrokeredConnector treats this value as milliseconds when it waits for the brokered
		// connection and when it builds its failure messages.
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
		// The cast assumes the helper returns an object of this same class, for example one
		// produced through createCopyReplaceDeadline.
		return (BrokeredSocketConnectInfo) JoinInfo.DeadlineHelper.createCopyWithReasonableDeadline(this);
		}

	@Override
	public BrokeredSocketConnectInfo createCopyReplaceDeadline(final long newDeadline) {
		// The deadline is replaced inside a copy of the wrapped info, and a new wrapper is built
		// around it, so this instance keeps its old deadline.
		final BrokeredAcceptInfo brokeredAcceptInfo2 = fBrokeredAcceptInfo.createCopyReplaceDeadline(newDeadline);
		return new BrokeredSocketConnectInfo(brokeredAcceptInfo2);
		}

	@Override
	public int getNumberOfAttempts() {
		return fBrokeredAcceptInfo.getNumberOfAttempts();
	}

	@Override
	public String getLogString() {
		return new StringBuilder().append(getClass().getSimpleName())
				.append(" for ").append(fBrokeredAcceptInfo.getLogString()).toString();
	}

	@Override
	public boolean getRequestsReconnectability() {
		return fBrokeredAcceptInfo.getRequestsReconnectability();
	}

	@Override
	public long getReconnectabilityHeatbeatIntervalMillis() {
		return fBrokeredAcceptInfo.getReconnectabilityHeatbeatIntervalMillis();
	}

	@Override
	public long getReconnectabilityCheckIntervalMillis() {
		return fBrokeredAcceptInfo.getReconnectabilityCheckIntervalMillis();
	}

	@Override
	public long getReconnectabilityTimeLimitMillis() {
		return fBrokeredAcceptInfo.getReconnectabilityTimeLimitMillis();
	}

	@Override
	public long getReconnectabilityResendCheckIntervalMillis() {
		return fBrokeredAcceptInfo.getReconnectabilityResendCheckIntervalMillis();
	}

	@Override
	public boolean peersConnectingAsGroupShareBarrier() {
		return fBrokeredAcceptInfo.peersConnectingAsGroupShareBarrier();
	}

	@Override
	@SuppressWarnings({"SimplifiableIfStatement"})
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		final BrokeredSocketConnectInfo that = (BrokeredSocketConnectInfo) o;

		// Null-safe comparison: two wrappers are equal when both hold null, or when their accept
		// infos are equal.
		return !(fBrokeredAcceptInfo != null ? !fBrokeredAcceptInfo.equals(that.fBrokeredAcceptInfo) : that.fBrokeredAcceptInfo != null);

	}

	@Override
	public int hashCode() {
		// Returns 0 for a null accept info, which matches equals treating two null-holding
		// wrappers as equal.
		return fBrokeredAcceptInfo != null ? fBrokeredAcceptInfo.hashCode() : 0;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("BrokeredSocketConnectInfo{").append(fBrokeredAcceptInfo).append('}').toString();
	}
}
