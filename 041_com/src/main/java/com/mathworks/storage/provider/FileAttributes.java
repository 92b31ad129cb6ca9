package com.mathworks.storage.provider;

/**
 * Defines common file attributes for a storage URI.
 */
public interface FileAttributes
{
    /**
     * Provides known size of underlying resource or 0 if size is not known.
     *
     * @return The number of bytes in the resource, or 0 if size is not known.
     */
    public long getSize();

    /**
     * Provides date stamp corresponding to last modification to underlying resource.
     * A return value of 0 means last modified time is not known.
     *
     * @return The date stamp when the resource was last modified, or 0 if last modified is not known.
     */
    public long getLastModified();

    /**
     * @return Returns true if this object can be written to, false otherwise.
     */
    public boolean isWritable();
}
