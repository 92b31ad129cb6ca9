/*
 * Read-only view of a captured project state: file entries with Long values, the metadata manager
 * and a date string.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;

import java.util.Collection;

public interface ProjectSnapshot
{
    Collection<SnapshotEntry<Long>> getFileSnapshots();

    MetadataManager getMetadata();

    String getDate();
}
