/*
 * Wraps a native stat result so that entries from two snapshots can be compared with equals. Both
 * wrapped results must be non-null. They match when both are directories, or when their
 * modification times and sizes are equal.
 */
package com.mathworks.toolbox.shared.computils.file.change.stat;

import com.mathworks.util.NativeJava;

public class ComparableStatEntry {

    private final NativeJava.StatEntry fStatEntry;

    public ComparableStatEntry(final NativeJava.StatEntry statEntry) {
        fStatEntry = statEntry;
    }

    @Override
    public boolean equals(final Object o) {
        // Two directories match whatever their times and sizes, so edits inside a directory do not
        // make its own entry differ.
        return  fStatEntry != null && o instanceof ComparableStatEntry &&
                ((ComparableStatEntry)o).fStatEntry != null &&
                ((fStatEntry.s_isdir && ((ComparableStatEntry)o).fStatEntry.s_isdir)
                    || (fStatEntry.st_mtime == ((ComparableStatEntry)o).fStatEntry.st_mtime &&
                         fStatEntry.st_size == ((ComparableStatEntry)o).fStatEntry.st_size));
    }

    boolean isDir() {
        // A null stat result counts as not a directory.
        return fStatEntry != null && fStatEntry.s_isdir;
    }
}
