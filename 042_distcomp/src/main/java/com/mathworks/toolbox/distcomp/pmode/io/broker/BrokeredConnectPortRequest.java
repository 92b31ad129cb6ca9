package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.UUID;

/**
 * 
 * Message to request a port from the broker so each process can listen to a unique port within a specified port range.
 * 
 * Sent from the connector to the broker. Expected to elicit a reply from the broker.
 *
 */
final class BrokeredConnectPortRequest implements BrokerMessage, ObservableMessage {
	
	/**
	 * Taken from BrokeredConnector's static counter, so requests made through that class never
	 * repeat a number within one class loader.
	 */
	private final long fSequenceNumber;
	private final UUID fGroupUuid;
	private final String fHostname;
	/**
	 * BrokeredConnector fills this with its number of contending processes.
	 */
	private final int fExpectedRequestCount;

	BrokeredConnectPortRequest(
			final UUID groupUuid,
			final String hostname,
			final int expectedRequestCount,
			final long sequenceNumber) {
		this.fSequenceNumber = sequenceNumber;
		this.fGroupUuid = groupUuid;
		this.fHostname = hostname;
		this.fExpectedRequestCount = expectedRequestCount;
	}

	@Override
	public long getSequenceNumber() {
		return fSequenceNumber;
	}

	@Override
	public UUID getGroupUuid() {
		return fGroupUuid;
	}

	/**
	 * The host name the connector passed to activelyConnectTo.
	 */
	String getHostname() {
		return fHostname;
	}

	int getExpectedRequestCount() {
		return fExpectedRequestCount;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BrokeredConnectPortRequest");
		sb.append("{fSequenceNumber=").append(fSequenceNumber);
		sb.append(", fGroupUuid=").append(fGroupUuid);
		sb.append(", fHostname='").append(fHostname).append('\'');
		sb.append(", fExpectedRequestCount=").append(fExpectedRequestCount);
		sb.append('}');
		return sb.toString();
	}
}
