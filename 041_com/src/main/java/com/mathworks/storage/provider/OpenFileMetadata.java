package com.mathworks.storage.provider;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Presents a thread-safe container for managing the number of concurrent opens and closes
 * for a storage URI.
 */
public final class OpenFileMetadata
{
    /**
     * Counts opens minus closes for one URI. Every open must be paired with exactly one close.
     */
    private final AtomicLong fCount = new AtomicLong(0L);
    private final FileMetadata fFileMetadata;

    /**
     * Constructor defining file metadata.
     *
     * @param fileMetadata File metadata to reference as an open resource.
     */
    public OpenFileMetadata(FileMetadata fileMetadata)
    {
        fFileMetadata = fileMetadata;
    }


    /**
     * @return Gets the associated file metadata that is being referenced as open.
     */
    public FileMetadata getFileMetadata()
    {
        return fFileMetadata;
    }

    /**
     * Increase the count of number of opens for URI.
     */
    public void open()
    {
        fCount.incrementAndGet();
    }

    /**
     * Decreases the count of number of opens for URI.
     *
     * @return true if this close is the last close in a set of open/close pairs.
     */
    public boolean close()
    {
        // Only the call that takes the count from 1 to 0 returns true. For example, after two
        // opens the closes return false, then true. A surplus close drives the count negative and
        // returns false.
        return fCount.decrementAndGet() == 0;
    }
}
