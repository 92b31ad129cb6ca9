package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.UUID;

/**
 * A request sent to the broker asking it to provide connect info for a group.
 */
final class BrokeredConnectInfoRequest
implements BrokerMessage, ObservableMessage
{
    /**
     * Taken from a counter shared by all acceptors in the process, so no two requests carry the
     * same number.
     */
    private final long fSequenceNumber;
    private final UUID fGroupUuid;

    /**
     * Request connect info from the broker.
     */
    BrokeredConnectInfoRequest(final UUID groupUuid, final long sequenceNumber) {
        fSequenceNumber = sequenceNumber;
        fGroupUuid = groupUuid;
    }

    @Override
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    @Override
    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    @Override
    public String toString() {
        return "BrokeredConnectInfoRequest{" +
            "fSequenceNumber=" + fSequenceNumber +
            ", fGroupUuid=" + fGroupUuid +
            '}';
    }
}
