/*
 * Shared contract for job and task storage: caching and basic storage, plus updating a stored work
 * unit and installing a WorkUnitInitializer.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

public interface WorkUnitStorage extends StorageCache, Storage{

    public abstract void updateWorkUnit(final WorkUnitImpl workUnit);

    public abstract void setWorkUnitInitializer(WorkUnitInitializer initializer);
}
