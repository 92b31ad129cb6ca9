/*
 * Broker-to-client copy of a lab's ready-to-accept message. It carries the client's request
 * sequence number, so it is tied to the BrokeredConnectInfoRequest that client sent.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.UUID;

final class BrokeredConnectReadyToAcceptReply extends ReturnMessage implements BrokerMessage {
    private final ConnectInfo.ServerSocketConnectInfo fConnectInfo;
    private final int fNumLabs;

    BrokeredConnectReadyToAcceptReply(final BrokeredConnectReadyToAcceptMessage fromBroker, final long sequenceNumber) {
        // The sequence number comes from the client's request record, because the lab message
        // carries none.
        super(sequenceNumber);
        fConnectInfo = fromBroker.getConnectInfo();
        fNumLabs = fromBroker.getNumberOfLabs();
    }

    @Override
    public UUID getGroupUuid() {
        return fConnectInfo.getGroupUUID();
    }

    ConnectInfo.ServerSocketConnectInfo getConnectInfo() {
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
