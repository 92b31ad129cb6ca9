package com.mathworks.toolbox.shared.computils.file.change;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.util.Collection;

/**
 * A generic interface for capturing the current snapshot of a given directory.
 *
 * @param <T> the marker used to determine whether the entries have changed.
 */
public interface SnapshotGenerator<T> {

    /**
     * Generates the list of {@link SnapshotEntry SnapshotEntries} for the files
     * in the directory.
     *
     * @return a snapshot entry for each file captured.
     * @throws FileException if an error occurs accessing the file system.
     */
    public Collection<SnapshotEntry<T>> getSnapshot() throws FileException;
}
