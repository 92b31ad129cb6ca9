/*
 * A File that also carries the blocking conditions attached to it and uses its absolute path as
 * its unique identifier, so two instances built from the same path report the same UUID.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.BlockingStatus;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * A project file that is uniquely identified by it's absolute path
 */
public class UniqueProjectFile extends File implements Unique {

    private final Collection<BlockingStatus> fBlockingStatuses;

    public UniqueProjectFile(String absoultePath, Collection<BlockingStatus> blockingStatuses) {
        super(absoultePath);
        // Kept as a read-only view, so callers cannot add or remove statuses through this object.
        fBlockingStatuses = Collections.unmodifiableCollection(blockingStatuses);
    }

    public Collection<BlockingStatus> getBlockingStatuses() {
        return Collections.unmodifiableCollection(fBlockingStatuses);
    }

    @Override
    public String getUUID() {
        return getAbsolutePath();
    }
}
