package com.mathworks.storage.provider;

/**
 * Names are compared with String.compareTo, so listing order is case-sensitive.
 */
public interface FolderListEntry extends Comparable<FolderListEntry>
{
    /**
     * @return String reference to the given file listing.
     */
    public String getName();

    /**
     * @return Returns true if the reference is a reference to a folder, false if it's a file.
     */
    public boolean isFolder();
}
