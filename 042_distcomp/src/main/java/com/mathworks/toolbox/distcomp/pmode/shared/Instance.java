package com.mathworks.toolbox.distcomp.pmode.shared;


import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * One end of a connection. The bootstrap methods let two ends check each other's identity, so
 * decodeRemoteInstanceBootstrap() must read exactly what encodeInstanceBootstrap() wrote. The
 * encoding must not exceed getByteLengthOfInstanceBootstrap(), and that length must not vary for
 * an object, because the reader sizes its buffer from it.
 */
public interface Instance extends Serializable {

    /**
     * <p>
     * Get the {@link ProtocolId} associated with this instance.
     * </p>
     */
    ProtocolId getProtocolId();

    /**
     * <p>
     * The {@link #encodeInstanceBootstrap(ByteBuffer)} method encodes object state
     * into a {@link ByteBuffer}. This is used during connection bootstrapping
     * to allow two {@link Instance}s to confirm each other's unique identity.
     * </p>
     * <p>
     * The number of bytes used for a particular object's encoding is constant.
     * </p>
     */
    int getByteLengthOfInstanceBootstrap();

    /**
     * <p>
     * Encodes object state into a {@link ByteBuffer}. This is used during
     * connection bootstrapping to allow two {@link Instance}s to confirm
     * each other's unique identity.
     * </p>
     * <p>
     * It is an error to encode any object to the same {@link ByteBuffer} more
     * bytes than is reported by {@link #getByteLengthOfInstanceBootstrap()}.
     * </p>
     * @param buf the {@link ByteBuffer} into which the object state is copied.
     * @throws java.nio.BufferOverflowException on {@code buf} lacking room for the bootstrap encoding
     */
    void encodeInstanceBootstrap(ByteBuffer buf);

    /**
     * <p>
     * The remote {@link Instance} is decoded using the {@code bootstrapBuf}.
     * This is used during connection bootstrapping
     * to allow two {@link Instance}s to confirm each other's unique identity.
     * </p>
     * @param bootstrapBuf buffer processed by the other side's
     *                     {@link #encodeInstanceBootstrap(ByteBuffer)} method
     * @return a new instance of the same class that is equal to the
     *         instance that created {@code bootstrapBuf}
     * @throws java.nio.BufferUnderflowException on {@code bootstrapBuf} lacking the proper number of bytes
     */
    public Instance decodeRemoteInstanceBootstrap(ByteBuffer bootstrapBuf);

    /**
     * <p>
     * Get the Group {@link UUID} associated with this instance.
     * </p>
     */
    UUID getGroupUuid();

    /**
     * <p>
     * Get the unique {@link UUID} associated with this instance.
     * </p>
     */
    UUID getUuid();
} // Instance
