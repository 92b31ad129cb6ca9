package com.mathworks.storage.provider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * A content cache stores the contents of files keyed by storage URI.
 * This enables the cache to defer cache consistency checking to the cache user,
 * by comparing cached content with the last known modification time of the resource.
 */
public interface ContentCache extends Cache<ByteBuffer>
{
    /**
     * The size and modification time recorded with the cached content. Callers compare them with
     * the resource's current attributes to decide whether the content is stale.
     */
    public static class Info
    {
        private final long fSize;
        private final long fLastModified;

        public Info(long size, long lastModified)
        {
            fSize = size;
            fLastModified = lastModified;
        }

        public long getSize()
        {
            return fSize;
        }

        public long getLastModified()
        {
            return fLastModified;
        }
    }

    /**
     * Gives the recorded size and modification time for uri's cached content. Checking them
     * against the resource is the caller's job.
     */
    public Info getCachedInfo(StorageURI uri);

    /**
     * Obtains a channel to use for read-only access to the cached file for {@code uri}.
     * If cache consistency checking is desired, the caller must perform it.
     *
     * @param uri whose cached file contents are to be read.
     * @return Channel to read cache contents.
     *
     * @throws IOException if cached file cannot be opened for read access.
     */
    public SeekableByteChannel getReadOnlyChannel(StorageURI uri) throws IOException;

    /**
     * Obtains a channel to use for read/write access to the cached file for {@code uri}.
     * If cache consistency checking is desired, the caller must perform it.
     *
     * @throws IOException if cached file cannot be opened for read/write access.
     *
     * @param uri whose cached file contents are to be read/written.
     * @return Channel to read cache contents.
     *
     */
    public SeekableByteChannel getChannel(StorageURI uri) throws IOException;
}
