/*
 * File that carries its blocking statuses and uses its absolute path as its unique id.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.filemanagment.closablestatus.BlockingStatus;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public class UniqueProjectFile extends File implements Unique
{
    private final Collection<BlockingStatus> fBlockingStatuses;

    public UniqueProjectFile(String pathName, Collection<BlockingStatus> blockingStatuses)
    {
        super(pathName);
        // This is a read-only view, not a copy: changes the caller makes to its collection still
        // show through.
        fBlockingStatuses = Collections.unmodifiableCollection(blockingStatuses);
    }

    public Collection<BlockingStatus> getBlockingStatuses()
    {
        return Collections.unmodifiableCollection(fBlockingStatuses);
    }

    @Override
    public String getUUID()
    {
        // A relative name resolves against the working directory, so two instances have equal ids
        // exactly when they resolve to the same path.
        return getAbsolutePath();
    }
}
