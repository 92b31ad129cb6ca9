/*
 * Describes one folder as a folder-listing entry: its name, modification time and writability,
 * with a map of extra values that stays outside equality. Folders sort after files through the
 * inherited compareTo. Unlike FileMetadata, every copy made by getCopy, withName or
 * withLastModified carries the extras over in a new HashMap, so putExtra on a copy does not reach
 * the original, although both still share the same extra value objects.
 */
package com.mathworks.storage.provider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines metadata associated with a given uri.
 * Two instances of a FolderMetadata are considered to be equal if
 * all internal fields are considered to be structurally equal.
 */
public final class FolderMetadata extends AbstractComparableFolderListEntry implements FolderAttributes
{
    private final String fName;
    private long fLastModified;
    private final boolean fWritable;
    // Extra information is not part of the equality check
    private Map<String, Object> fExtras = new HashMap<>();

    public FolderMetadata(String name, Date lastModified, boolean writable)
    {
        fName = name;
        fLastModified = lastModified.getTime();
        fWritable = writable;
    }

    /**
     * Uses the given map as it is; each caller passes a fresh copy.
     */
    private FolderMetadata(String name, Date lastModified, boolean writable, Map<String,Object> extras)
    {
        fName = name;
        fLastModified = lastModified.getTime();
        fWritable = writable;
        fExtras = extras;
    }

    public FolderMetadata withLastModified(long lastModified)
    {
        // The time passes through a Date only to fit the constructor; its millisecond value is
        // unchanged.
        return new FolderMetadata(fName, new Date(lastModified), fWritable, new HashMap(fExtras));
    }

    public FolderMetadata withName(String name)
    {
        return new FolderMetadata(name, new Date(fLastModified), fWritable, new HashMap(fExtras));
    }

    /**
     * Both of Folder's copy constructors call this, so each Folder holds its own metadata, whose
     * time can be set independently.
     */
    public FolderMetadata getCopy()
    {
        return new FolderMetadata(fName, new Date(fLastModified), fWritable, new HashMap(fExtras));
    }

    /**
     * After construction only the time and the extras can change; changing the time changes what
     * equals and hashCode return.
     */
    public void setLastModified(long lastModified)
    {
        fLastModified = lastModified;
    }

    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public boolean isFolder()
    {
        return true;
    }

    @Override
    public long getLastModified()
    {
        return fLastModified;
    }

    @Override
    public boolean isWritable()
    {
        return fWritable;
    }

    public Object getExtra(String key)
    {
        return fExtras.get(key);
    }

    public void putExtra(String key, Object value)
    {
        fExtras.put(key, value);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FolderMetadata that = (FolderMetadata) obj;

        if (fLastModified != that.fLastModified) return false;
        if (fWritable != that.fWritable) return false;
        // A null name makes equals and hashCode throw NullPointerException.
        return fName.equals(that.fName);
    }

    @Override
    public int hashCode()
    {
        int result = fName.hashCode();
        result = 31 * result + (int)(fLastModified ^(fLastModified >>> 32));
        result = 31 * result + (fWritable ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "FolderMetadata{" + "fName='" + fName + '\'' + ", fLastModified=" + fLastModified + ", fWritable=" + fWritable + '}';
    }
}
