/*
 * Collects the parts of a project snapshot through chained setters and hands out a ProjectSnapshot
 * view of them. File entries default to an empty list and the date to an empty string. The
 * metadata manager stays null until it is set.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.cmlinkutils.file.change.SnapshotEntry;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public class ProjectSnapshotBuilder
{
    private AtomicReference<Collection<SnapshotEntry<Long>>> fFileSnapshots = new AtomicReference<Collection<SnapshotEntry<Long>>>();
    private AtomicReference<String> fDate = new AtomicReference<String>();
    private MetadataManager fMetadataManager;

    public ProjectSnapshotBuilder()
    {
        fFileSnapshots.set(new ArrayList<SnapshotEntry<Long>>());
        fDate.set("");
    }

    public ProjectSnapshotBuilder setFileSnapshots(Collection<SnapshotEntry<Long>> fileSnapshots)
    {
        // Copies the given collection, so later changes the caller makes to it don't reach the
        // builder.
        fFileSnapshots.set(new ArrayList<SnapshotEntry<Long>>(fileSnapshots));
        return this;
    }

    public ProjectSnapshotBuilder setDate(String date)
    {
        fDate.set(date);
        return this;
    }

    public ProjectSnapshotBuilder setMetadataManager(MetadataManager metadataManager)
    {
        fMetadataManager = metadataManager;
        return this;
    }

    public ProjectSnapshot generateSnapshot()
    {
        // The file list is copied again for each snapshot, so a later setFileSnapshots leaves
        // snapshots already made unchanged. The date and metadata manager, by contrast, are read
        // from the builder on each call. Later setDate or setMetadataManager calls therefore show
        // up in snapshots generated earlier.
        final ArrayList<SnapshotEntry<Long>> fileSnapshotEntries = new ArrayList<SnapshotEntry<Long>>(fFileSnapshots.get());

        return new ProjectSnapshot()
        {
            @Override
            public Collection<SnapshotEntry<Long>> getFileSnapshots()
            {
                return fileSnapshotEntries;
            }

            @Override
            public String getDate()
            {
                return fDate.get();
            }

            @Override
            public MetadataManager getMetadata()
            {
                return fMetadataManager;
            }
        };
    }
}
