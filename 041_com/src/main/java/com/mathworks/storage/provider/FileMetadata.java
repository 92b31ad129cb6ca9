/*
 * Describes one file as a folder-listing entry: its name, size in bytes, modification time in
 * milliseconds and writability, plus a map of extra values. Files sort before folders through the
 * inherited compareTo. Size and time can be changed in place through the setters, or in a new
 * object through the with methods, which keep the name and writability. equals and hashCode cover
 * the four core fields but not the extras.
 */
package com.mathworks.storage.provider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines metadata associated with a uri and implements a structural
 * equality where comparing two FileMetadata objects with the same properties
 * returns {@code true}.
 */
public final class FileMetadata extends AbstractComparableFolderListEntry implements FileAttributes
{
    private final String fName;
    private long fSize;
    private long fLastModified;
    private final boolean fWritable;
    /**
     * Extras take no part in equals, hashCode or toString, and the with methods start each copy
     * with an empty map.
     */
    private final Map<String, Object> fExtras = new HashMap<>();

    public FileMetadata(String name, long size, Date lastModified, boolean writable)
    {
        fName = name;
        fSize = size;
        // The Date must not be null; only its millisecond value is kept.
        fLastModified = lastModified.getTime();
        fWritable = writable;
    }

    public FileMetadata(String name, long size, long lastModified, boolean writable)
    {
        fName = name;
        fSize = size;
        fLastModified = lastModified;
        fWritable = writable;
    }

    public FileMetadata withSize(long size)
    {
        return new FileMetadata(fName, size, fLastModified, fWritable);
    }

    public FileMetadata withSizeAndLastModified(long size, Date lastModified)
    {
        return new FileMetadata(fName, size, lastModified, fWritable);
    }

    public FileMetadata withLastModified(long lastModified)
    {
        return new FileMetadata(fName, fSize, lastModified, fWritable);
    }

    public FileMetadata withName(String name)
    {
        return new FileMetadata(name, fSize, fLastModified, fWritable);
    }

    /**
     * The setters change fields that equals and hashCode read, so changing one after the object is
     * added to a HashSet can leave the set unable to find it.
     */
    public void setLastModified(long lastModified)
    {
        fLastModified = lastModified;
    }

    public void setSize(long size)
    {
        fSize = size;
    }

    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public boolean isFolder()
    {
        // Returning false makes compareTo place files ahead of folders.
        return false;
    }

    @Override
    public long getSize()
    {
        return fSize;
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

    public void putExtra(String key, Object value)
    {
        fExtras.put(key, value);
    }

    public Object getExtra(String key)
    {
        return fExtras.get(key);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FileMetadata that = (FileMetadata) obj;

        if (fLastModified != that.fLastModified) return false;
        if (fSize != that.fSize) return false;
        if (fWritable != that.fWritable) return false;
        return fName.equals(that.fName);
    }

    @Override
    public int hashCode()
    {
        int result = fName.hashCode();
        // Folds the 64-bit size into an int by XORing its high and low halves; for a size of 5 the
        // high half is 0, which gives 5.
        result = 31 * result + (int)(fSize ^(fSize >>> 32));
        result = 31 * result + (int)(fLastModified ^(fLastModified >>> 32));
        result = 31 * result + (fWritable ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "FileMetadata{" + "fName='" + fName + '\'' + ", fSize=" + fSize + ", fLastModified=" + fLastModified + ", fWritable=" + fWritable + '}';
    }
}
