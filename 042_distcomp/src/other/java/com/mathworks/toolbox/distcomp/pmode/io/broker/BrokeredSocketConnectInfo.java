/*
 * Adapts a BrokeredAcceptInfo to the ConnectInfo interface by forwarding every getter to it, so a
 * connecting side can reach the broker, the remote accept info and the polling interval and
 * timeout that BrokeredConnector uses. Equality, hash and the log string all derive from the
 * wrapped object alone.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.Serializable;
import java.util.UUID;

/**
 * ConnectInfo for actively connecting to a BrokeredAcceptInfo.
 */
public final class BrokeredSocketConnectInfo implements ConnectInfo, Serializable {
	private final BrokeredAcceptInfo fBrokeredAcceptInfo;

	public BrokeredSocketConnectInfo(
			final BrokeredAcceptInfo brokeredAcceptInfo) {
		this.fBrokeredAcceptInfo = brokeredAcceptInfo;
	}

	@Override
	public UUID getGroupUUID() {
		return fBrokeredAcceptInfo.getGroupUUID();
	}

	@Override
	public ConnectorSecurityDescription getConnectorSecurityDescription() {
		// Builds a new connector-side description from the acceptor-side one on each call rather
		// than storing it.
		return fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();
	}

	public BrokerClientInfo getBrokerClientInfo() {
		return fBrokeredAcceptInfo.getBrokerClientInfo();
	}

	public ServerSocketAcceptInfo getBrokeredConnectorAcceptInfo() {
		// BrokeredConnector copies this with the broker's port offset and step before connecting,
		// so the values here are the unadjusted ones.
		return fBrokeredAcceptInfo.getRemoteAcceptInfo();
	}

	public long getBrokeredConnectAcceptorInterval() {
		return fBrokeredAcceptInfo.getBrokeredConnectAcceptorInterval();
	}

	public long getBrokeredConnectAcceptorTimeout() {
		// BrokeredConnector multiplies this by 30 to get its overall wait in milliseconds.
		return fBrokeredAcceptInfo.getBrokeredConnectAcceptorTimeout();
	}

	@Override
	public long getHandShakeTimeout() {
		return fBrokeredAcceptInfo.getHandShakeTimeout();
	}

	@Override
	public int getConnectAttempts() {
		return fBrokeredAcceptInfo.getConnectAttempts();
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
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BrokeredSocketConnectInfo that = (BrokeredSocketConnectInfo) o;

		// Null-tolerant: two instances wrapping null are equal.
		if (fBrokeredAcceptInfo != null ? !fBrokeredAcceptInfo.equals(that.fBrokeredAcceptInfo) : that.fBrokeredAcceptInfo != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only the wrapped info, 0 for null.
		return fBrokeredAcceptInfo != null ? fBrokeredAcceptInfo.hashCode() : 0;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BrokeredSocketConnectInfo");
		sb.append("{fBrokeredAcceptInfo=").append(fBrokeredAcceptInfo);
		sb.append('}');
		return sb.toString();
	}
}
