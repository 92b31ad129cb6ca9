package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

/**
 * 
 * Message that indicates to the broker that a connector is ready to accept.
 * Sent from the connector to the broker.
 *
 */
final class BrokeredConnectReadyToAcceptMessage implements BrokerMessage, Message {

	private final ServerSocketConnectInfo fConnectInfo;
	/**
	 * The connector's number of contending processes.
	 */
	private final int fNumLabs;

	BrokeredConnectReadyToAcceptMessage(final ServerSocketConnectInfo connectInfo, final int numLabs) {
		this.fConnectInfo = connectInfo;
		this.fNumLabs = numLabs;
	}

	/**
	 * The group comes from the connect info, so a null connect info makes this throw
	 * NullPointerException.
	 */
	@Override
	public UUID getGroupUuid() {
		return fConnectInfo.getGroupUUID();
	}

	ServerSocketConnectInfo getConnectInfo() {
		return fConnectInfo;
	}

	int getNumberOfLabs() {
		return fNumLabs;
	}

	@Override
	public String toString() {
		return "BrokeredConnectReadyToAcceptMessage{" +
		       "fConnectInfo=" + fConnectInfo +
		       ", fNumLabs=" + fNumLabs +
		       '}';
	}
}
