package com.mathworks.storage.provider;

/**
 * Ordering for folder listings. getName must not return null, or comparing two entries of the same
 * kind throws.
 */
public abstract class AbstractComparableFolderListEntry implements FolderListEntry
{
    @Override
    public int compareTo(FolderListEntry other)
    {
        // Entries of the same kind sort by name; files sort before folders
        if (isFolder() == other.isFolder()) {
            return getName().compareTo(other.getName());
        } else {
            return isFolder() ? 1 : -1;
        }
    }
}
