/*
 * Acknowledgement the dispatcher sends as soon as it has stored an accepting peer's info request,
 * carrying that request's group UUID and sequence number; more replies for the same request follow
 * it, unlike the final BrokerCompletedRequestReply.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

import java.util.UUID;

/**
 * Message that signifies the broker has registered the information from an
 * accepting peer.
 */
final class BrokerRegisteredAcceptorReply extends DefaultReturnMessage implements BrokerMessage {

    private final UUID fGroupUuid;

    BrokerRegisteredAcceptorReply(final UUID groupUuid, final long groupSequenceNumber) {
        super(groupSequenceNumber);
        fGroupUuid = groupUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    @Override
    public String toString() {
        return "BrokerRegisteredAcceptorReply{" +
            "fGroupUuid=" + fGroupUuid +
            '}';
    }
}
