/*
 * Carries one lab's listening address and the pool's lab count to the broker. The group UUID is
 * read from that address info, and BrokerConnectInfoDispatcher uses the count to tell when the
 * last lab has reported.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;

import java.util.UUID;

/**
 * Message sent by a lab to tell a waiting client where the lab accepts connections.
 */
final class BrokeredConnectReadyToAcceptMessage implements BrokerMessage, Message {
    private final ConnectInfo.ServerSocketConnectInfo fConnectInfo;
    /**
     * The total number of labs in the pool. The dispatcher compares it with its forwarded count,
     * so with 4 labs the fourth forwarded message triggers the completion reply.
     */
    private final int fNumLabs;

    BrokeredConnectReadyToAcceptMessage(final ConnectInfo.ServerSocketConnectInfo connectInfo, final int numLabs) {
        fConnectInfo = connectInfo;
        fNumLabs = numLabs;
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
        return "BrokeredConnectReadyToAcceptMessage{" +
                "fConnectInfo=" + fConnectInfo +
                ", fNumLabs=" + fNumLabs +
                '}';
    }
}
