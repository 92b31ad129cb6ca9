package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

/**
 * 
 * Message to indicate to the connector that this message has been received.
 * Sent from the broker to the connector in reply to a {@link BrokeredConnectReadyToAcceptMessage}.
 *
 */
final class BrokeredConnectReadyToAcceptReply extends DefaultReturnMessage implements BrokerMessage {
	
	private final ServerSocketConnectInfo fConnectInfo;
	private final int fNumLabs;

	/**
	 * Copies the connect info and lab count from the message it answers, so the connector gets
	 * back what it sent. Only the sequence number comes from the caller.
	 */
	BrokeredConnectReadyToAcceptReply(BrokeredConnectReadyToAcceptMessage message, long sequenceNumber) {
		super(sequenceNumber);
		this.fConnectInfo = message.getConnectInfo();
		this.fNumLabs = message.getNumberOfLabs();
	}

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
		return "BrokeredConnectReadyToAcceptReply{" +
		       "fConnectInfo=" + fConnectInfo +
		       ", fNumLabs=" + fNumLabs +
		       '}';
	}
}
