/*
 * DirLookup backed by a path-to-folder-flag map that is filled from snapshot entries.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.slproject.project.snapshot.file.DirLookup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SnapshotEntryDirLookup implements DirLookup {
    private final Map<String, Boolean> fDirMap;

    public SnapshotEntryDirLookup() {
        fDirMap = new HashMap<String, Boolean>();
    }

    /**
     * Can be called several times; an entry whose path is already mapped replaces the earlier
     * flag. Returns this, so construction and filling can be chained.
     */
    public <T> SnapshotEntryDirLookup populate(Collection<SnapshotEntry<T>> snapshotEntries) {
        for (SnapshotEntry<T> snapshotEntry : snapshotEntries) {
            fDirMap.put(snapshotEntry.getPath(), snapshotEntry.isParent());
        }

        return this;
    }

    public boolean isDir(String path) {
        final Boolean isDir = fDirMap.get(path);
        // A path never seen in populate counts as a file.
        return isDir != null && isDir;
    }
}
