package com.mathworks.storage.provider;

/**
 * Defines common folder attributes for a storage URI.
 */
public interface FolderAttributes
{
    /**
     * Provides date stamp corresponding to last modification to folder.
     * Folder has no concept of a size, i.e., number of bytes, the same way a file does.
     * A return value of 0 means last modified time is not known.
     *
     * @return The date stamp when the folder was last modified, or 0 if last modified is not known.
     */
    public long getLastModified();

    /**
     * @return Returns true if this object can be written to, false otherwise.
     */
    public boolean isWritable();
}
