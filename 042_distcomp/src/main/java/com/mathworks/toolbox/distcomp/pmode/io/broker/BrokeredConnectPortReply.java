package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

import java.util.UUID;

/**
 * A reply to {@link BrokeredConnectPortRequest}, this tells a newly registered pmode process the offset and the step size it should
 * use for listening on TCP ports
 */
final class BrokeredConnectPortReply extends DefaultFinalReturnMessage implements BrokerMessage {
    private final int fPortOffset;
    private final int fPortStepsize;
    private final UUID fGroupUuid;

    /**
     * @param portRequest the request that this is a reply to
     * @param offset the port offset to use.
     * @param stepSize the number of ports to skip when the current port is taken.
     */
    BrokeredConnectPortReply(final BrokeredConnectPortRequest portRequest, final int offset, final int stepSize) {
        // The reply reuses the request's sequence number so that it can be matched to that
        // request.
        super(portRequest.getSequenceNumber());
        // Offset and step size are stored as given; this class does no range check.
        fPortOffset = offset;
        fPortStepsize = stepSize;
        // Copied from the request so the receiver can check that the reply belongs to its own
        // group.
        fGroupUuid = portRequest.getGroupUuid();
    }

    @Override
    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public int getPortOffset() {
        return fPortOffset;
    }

    public int getPortStepsize() {
        return fPortStepsize;
    }

    @Override
    public String toString() {
        return "BrokeredConnectPortReply{" +
            "fPortOffset=" + fPortOffset +
            ", fPortStepsize=" + fPortStepsize +
            ", fGroupUuid=" + fGroupUuid +
            '}';
    }
}
