package com.mathworks.toolbox.shared.computils.file.change.stat;

import com.mathworks.util.NativeJava;

/**
 * Wraps a stat entry so that two entries are equal when their modification time and size match.
 */
public class ComparableStatEntry {
    private final NativeJava.StatEntry fStatEntry;

    public ComparableStatEntry(NativeJava.StatEntry statEntry) {
        fStatEntry = statEntry;
    }

    /**
     * Equal only when both wrapped entries are non-null and match on st_mtime and st_size. A null
     * stat entry equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        return fStatEntry != null &&
                obj instanceof ComparableStatEntry &&
                ((ComparableStatEntry) obj).fStatEntry != null &&
                fStatEntry.st_mtime == ((ComparableStatEntry) obj).fStatEntry.st_mtime &&
                fStatEntry.st_size == ((ComparableStatEntry) obj).fStatEntry.st_size;
    }
}
