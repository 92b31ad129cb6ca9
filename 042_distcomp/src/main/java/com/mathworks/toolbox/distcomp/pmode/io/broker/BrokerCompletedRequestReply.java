/*
 * Reply the dispatcher sends to an accepting peer after forwarding as many ready-to-accept replies
 * as the group's lab count; it carries the group UUID and the sequence number of that peer's
 * original info request.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

import java.util.UUID;

/**
 * Final reply from {@link BrokerConnectInfoDispatcher} to {@link BrokeredConnectInfoRequest}.
 */
final class BrokerCompletedRequestReply extends DefaultFinalReturnMessage implements BrokerMessage {

    private final UUID fGroupUuid;

    BrokerCompletedRequestReply(final UUID groupUuid, final long groupSequenceNumber) {
        super(groupSequenceNumber);
        fGroupUuid = groupUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    @Override
    public String toString() {
        return "BrokerCompletedRequestReply{" +
            "fGroupUuid=" + fGroupUuid +
            '}';
    }
}
