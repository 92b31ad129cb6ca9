/*
 * Builds the candidate blocking statuses for a file from two flags, always in the order Dirty,
 * ReadOnly, Simulating.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BlockingStatusFactory
{
    public static Collection<BlockingStatus> create(boolean isSimulinkModelSimulating, boolean isDirty)
    {
        Collection<BlockingStatus> blockingStatuses = new ArrayList<>();

        if (isDirty)
        {
            blockingStatuses.add(Dirty.getInstance());
        }

        // ReadOnly is always included, and whether it holds is checked later for each file by
        // isApplicable. Example: create(true, false) gives [ReadOnly, Simulating].
        blockingStatuses.add(ReadOnly.getInstance());

        if (isSimulinkModelSimulating)
        {
            blockingStatuses.add(Simulating.getInstance());
        }

        return Collections.unmodifiableCollection(blockingStatuses);
    }
}
