/*
 * Identifies one process of a pool during the peer handshake by its group UUID, its own UUID, the
 * ProcessInstance it aliases (client or lab) and the lab count. encodeInstanceBootstrap writes
 * these as a fixed 40-byte record, and decodeRemoteInstanceBootstrap reads the same layout from
 * the remote side into a new instance. Decoding rejects a record whose group UUID differs from the
 * local one. equals and hashCode cover all four fields.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.HandShakeException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An instance of a process in a matlabpool.
 */
public final class MatlabPoolPeerInstance implements Instance {
    private final UUID fUuid;
    private final UUID fGroupUuid;

    private final ProcessInstance fAliasedProcessInstance;
    private final int fNumberOfLabs;

    /**
     * A UUID is two longs: 64 / 8 * 2 = 16 bytes; an int is 32 / 8 = 4 bytes.
     */
    private static final int BYTE_LENGTH_OF_UUID = Long.SIZE / 8 * 2;
    private static final int BYTE_LENGTH_OF_INT = Integer.SIZE / 8;

    public MatlabPoolPeerInstance(final UUID groupUuid,
                                  final UUID uuid,
                                  final ProcessInstance aliasedProcessInstance,
                                  final int numberOfLabs) {
        fUuid = uuid;
        fGroupUuid = groupUuid;
        fAliasedProcessInstance = aliasedProcessInstance;
        fNumberOfLabs = numberOfLabs;
    }

    public UUID getUuid() {
        return fUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public ProcessInstance getAliasedProcessInstance() {
        return fAliasedProcessInstance;
    }

    public int getNumberOfLabs() {
        return fNumberOfLabs;
    }

    /**
     * A lab returns its index, e.g. lab 3 gives 3; any other process type gives -1, which decode
     * maps back to the client.
     */
    public int getLabIndex() {
        return ProcessInstance.ProcessType.LAB.equals(fAliasedProcessInstance.getProcessType()) ? 
            fAliasedProcessInstance.getLabIndex() : -1;
    }

    /**
     * @return the protocol ID
     */
    @Override
    public int getProtocolId() {
        return 4111;
    }

    /**
     * @return an integer with the number of bytes
     */
    @Override
    public int getByteLengthOfInstanceBootstrap() {
        // group UUID and UUID, followed by lab index and number of labs
        return BYTE_LENGTH_OF_UUID * 2 + BYTE_LENGTH_OF_INT * 2;
    }

    /**
     * Encode the instance bootstrap data into the given ByteBuffer.
     */
    @Override
    public void encodeInstanceBootstrap(ByteBuffer buffer) {
        // Write order must match the read order in decodeRemoteInstanceBootstrap; the buffer needs
        // at least 40 bytes remaining or ByteBuffer throws BufferOverflowException.
        buffer.putLong(this.getGroupUuid().getMostSignificantBits());
        buffer.putLong(this.getGroupUuid().getLeastSignificantBits());
        buffer.putLong(this.getUuid().getMostSignificantBits());
        buffer.putLong(this.getUuid().getLeastSignificantBits());
        buffer.putInt(getLabIndex());
        buffer.putInt(getNumberOfLabs());

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Encoded " + this);
    }

    @Override
    public MatlabPoolPeerInstance decodeRemoteInstanceBootstrap(final ByteBuffer buffer,
                                                                final String remoteHostName) throws HandShakeException {
        // Fields are read in the order encode wrote them; fewer than 40 remaining bytes make
        // ByteBuffer throw BufferUnderflowException.
        final long groupMost = buffer.getLong();
        final long groupLeast = buffer.getLong();
        final long mostSigBits = buffer.getLong();
        final long leastSigBits = buffer.getLong();
        final int labIndex = buffer.getInt();
        final int numberOfLabs = buffer.getInt();

        final UUID groupUuid = new UUID(groupMost, groupLeast);
        final UUID uuid = new UUID(mostSigBits, leastSigBits);

        // The check compares against this local instance's group, so a peer from another pool is
        // rejected before any instance is built for it.
        if (!this.fGroupUuid.equals(groupUuid)) {
            final String message = "Bootstrap info from " + remoteHostName + " did not contain the correct group UUID number. "
                                   + "The value was " + groupUuid + " not the expected " + this.fGroupUuid;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new HandShakeException(message, HandShakeException.HandShakeErrorCode.GROUP_ID_MISMATCH);
        }

        final MatlabPoolPeerInstance matlabPoolPeerInstance = decode(groupUuid, uuid, labIndex, numberOfLabs);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Decoded " + matlabPoolPeerInstance);
        return matlabPoolPeerInstance;
    }

    private MatlabPoolPeerInstance decode(final UUID groupUuid, final UUID uuid, final int labIndex, final int numberOfLabs) {
        final ProcessInstance processInstance;
        // -1 is the client marker from getLabIndex; any other value, e.g. 2, becomes lab 2 without
        // a range check here.
        if (labIndex == -1) {
            processInstance = ProcessInstance.getClientInstance();
        } else {
            processInstance = ProcessInstance.getLabInstance(labIndex);
        }

        return new MatlabPoolPeerInstance(groupUuid, uuid, processInstance, numberOfLabs);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MatlabPoolPeerInstance that = (MatlabPoolPeerInstance) o;
        // Every field takes part, with the object fields compared null-safely, so two instances
        // match only if both UUIDs, the aliased process and the lab count agree.
        if (fNumberOfLabs != that.fNumberOfLabs) {
            return false;
        } 
        if (fAliasedProcessInstance != null ? 
                !fAliasedProcessInstance.equals(that.fAliasedProcessInstance) : that.fAliasedProcessInstance != null) {
            return false;
        }
        if (fGroupUuid != null ? 
                !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) {
            return false;
        }
        if (fUuid != null ? 
                !fUuid.equals(that.fUuid) : that.fUuid != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier of 31, so equal
        // instances always hash alike.
        int result = fUuid != null ? fUuid.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + (fAliasedProcessInstance != null ? fAliasedProcessInstance.hashCode() : 0);
        result = 31 * result + fNumberOfLabs;
        return result;
    }

    @Override
    public String toString() {
        return "MatlabPoolPeerInstance{"
            + "fUuid=" + fUuid
            + ", fGroupUuid=" + fGroupUuid
            + ", fAliasedProcessInstance=" + fAliasedProcessInstance
            + ", fNumberOfLabs=" + fNumberOfLabs
            + '}';
    }

}
