/*
 * Builds a file's blocking conditions from two flags, with ReadOnly always included.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.closablestatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BlockingStatusFactory {
    public static Collection<BlockingStatus> create(boolean isSimulating, boolean isDirty) {
        Collection<BlockingStatus> bs = new ArrayList<BlockingStatus>();
        // Order is Dirty, ReadOnly, Simulating; e.g. create(true, false) gives ReadOnly then
        // Simulating.
        if (isDirty) bs.add(Dirty.getInstance());
        bs.add(ReadOnly.getInstance());
        if (isSimulating) bs.add(Simulating.getInstance());
        return Collections.unmodifiableCollection(bs);
    }
}
