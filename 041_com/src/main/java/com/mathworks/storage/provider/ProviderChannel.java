package com.mathworks.storage.provider;

import java.nio.ByteBuffer;

/**
 * Interface to perform IO operations on the contents of a StorageResource.
 */
public interface ProviderChannel {

    /**
     * Reads a sequence of bytes from this channel into the given buffer
     *
     * @param dst the byte buffer into which bytes are to be transferred
     * @return the number of bytes read, possibly zero, or {@code -1} if the channel has reached end-of-stream
     * @throws ProviderException Raised if read fails, or other ProviderErrorCode conditions are encountered
     */
    public int read(ByteBuffer dst) throws ProviderException;

    /**
     * Writes a sequence of bytes to this channel from the given buffer
     *
     * @param src the byte buffer from which bytes are to be retrieved
     * @return the number of bytes written, possibly zero
     * @throws ProviderException Raised if write fails, or other ProviderErrorCode conditions are encountered
     */
    public int write(ByteBuffer src) throws ProviderException;

    /**
     * Returns the offset from the start of the file where the next read or write should start.
     *
     * @return the offset from the start of the file, measured in bytes, where the next read or write should start
     * @throws ProviderException raised if reading or resetting the position results in an error.
     */
    public long position() throws ProviderException;

    /**
     * Sets the offset from the start of the file where the next read or write should start.
     * <p>The position is set to {@code newPosition}, measured in bytes.
     * If {@code newPosition} is larger than the current size of file, then an attempt to read from the resource will immediately return the end-of-file indication.
     *
     * @param newPosition long value indicating the new position in the file
     * @throws ProviderException raised if setting the position results in an error.
     */
    public void position(long newPosition) throws ProviderException;

    /**
     * Returns the content size currently associated with this Resource.
     *
     * @return the content size in bytes.
     * @throws ProviderException raised if acquiring the size results in an error.
     */
    public long size() throws ProviderException;

    /**
     * Closes this channel.
     *
     * @throws ProviderException raised if closing the channel results in an error.
     */
    void close() throws ProviderException;
}
