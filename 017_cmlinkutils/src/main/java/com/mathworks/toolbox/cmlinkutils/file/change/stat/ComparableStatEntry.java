package com.mathworks.toolbox.cmlinkutils.file.change.stat;

import com.mathworks.util.NativeJava;

/**
 * Class that wraps {@link NativeJava.StatEntry} to add {@link #equals} and to handle case where {@link NativeJava.StatEntry} is null
 */
public class ComparableStatEntry
{
    private final NativeJava.StatEntry fStatEntry;

    public ComparableStatEntry(NativeJava.StatEntry statEntry)
    {
        fStatEntry = statEntry;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only when both stats are non-null and either both are directories, or modification
        // time and size both match. A null stat equals nothing, not even itself.
        return fStatEntry != null
            && o instanceof ComparableStatEntry
            && ((ComparableStatEntry)o).fStatEntry != null
            && (fStatEntry.s_isdir && ((ComparableStatEntry) o).fStatEntry.s_isdir ||
                fStatEntry.st_mtime == ((ComparableStatEntry) o).fStatEntry.st_mtime &&
                fStatEntry.st_size == ((ComparableStatEntry)o).fStatEntry.st_size);
    }

    boolean isDir()
    {
        // A null stat counts as not a directory.
        return fStatEntry != null && fStatEntry.s_isdir;
    }
}
