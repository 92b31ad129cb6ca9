/*
 * Identifies a peer by protocol id, group UUID and peer UUID. It writes and reads the two UUIDs as
 * a fixed 32-byte bootstrap record on a ByteBuffer; equality and hashing use all three fields.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An instance of a communicating peer and the configuration required to establish connections to that peer.
 *
 */
public final class PeerInstance implements Instance {
    
    private static final long serialVersionUID = -8994415512892394369L;

    private final ProtocolId fProtocolId;
    
    private final UUID fUuid;

    private final UUID fGroupUuid;

    /**
     * A UUID is 128 bits, which is 16 bytes; the bootstrap holds two of them, 32 bytes in all.
     */
    private static final int BYTE_LENGTH_OF_UUID = 128 / 8;

    /**
     * Create a PeerInstance that is a member of a group.
     *
     * @param protocolId Protocol that defines how this peer will communicate with others.
     * @param groupUuid All PeerInstances in the same group have the same group Uuid.
     * @param uuid The identity of this peer.
     */
    public PeerInstance(final ProtocolId protocolId, final UUID groupUuid, final UUID uuid) {
        // These checks run only with assertions enabled. With assertions off, a null surfaces
        // later as a NullPointerException in equals, hashCode or encoding.
        assert(protocolId != null): "protocolId cannot be null";
        assert(groupUuid != null): "groupUuid cannot be null";
        assert(uuid != null): "Uuid cannot be null";

        fProtocolId = protocolId;
        fUuid = uuid;
        fGroupUuid = groupUuid;
    }

    @Override
    public UUID getUuid() {
        return fUuid;
    }

    @Override
    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    @Override
    public ProtocolId getProtocolId() {
        return fProtocolId;
    }

    @Override
    public int getByteLengthOfInstanceBootstrap() {
        // group uuid and uuid
        return 2 * BYTE_LENGTH_OF_UUID;
    }

    @Override
    public void encodeInstanceBootstrap(final ByteBuffer buffer) {
        // Writes four longs in this order: group most, group least, peer most, peer least.
        // decodeRemoteInstanceBootstrap reads the same order, so the two must change together. The
        // buffer needs 32 bytes remaining, or ByteBuffer throws BufferOverflowException.
        buffer.putLong(getGroupUuid().getMostSignificantBits());
        buffer.putLong(getGroupUuid().getLeastSignificantBits());
        buffer.putLong(getUuid().getMostSignificantBits());
        buffer.putLong(getUuid().getLeastSignificantBits());
    }

    @Override
    public Instance decodeRemoteInstanceBootstrap(final ByteBuffer buffer) {
        final long groupUuidMost = buffer.getLong();
        final long groupUuidLeast = buffer.getLong();
        final long uuidMost = buffer.getLong();
        final long uuidLeast = buffer.getLong();
        final UUID remoteGroupUuid = new UUID(groupUuidMost, groupUuidLeast);
        final UUID remoteUuid = new UUID(uuidMost, uuidLeast);
        // The protocol id is not part of the record, so the decoded remote instance takes this
        // local instance's protocol id.
        return new PeerInstance(fProtocolId, remoteGroupUuid, remoteUuid);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final PeerInstance that = (PeerInstance) obj;
        if (!fGroupUuid.equals(that.fGroupUuid)) {
            return false;
        } else if (fProtocolId != that.fProtocolId) {
            return false;
        } else if (!fUuid.equals(that.fUuid)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = fProtocolId.hashCode();
        result = 31 * result + fUuid.hashCode();
        result = 31 * result + fGroupUuid.hashCode();
        return result;
    }
    
    @Override
	public String toString() {
    	// The group UUID is not included in this text.
    	return "PeerInstance{fProtocolId=" + fProtocolId + ", fUuid=" + fUuid + '}';
    }

}
