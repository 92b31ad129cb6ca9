package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

/**
 * Used to perform operations on the storage of work units.
 * <p>
 */

public interface WorkUnitStorage extends StorageCache, Storage {
    
    /**
     * Update the work unit in storage that has the same ID as the one that 
     * is provided.
     * 
     * @param unit
     * @throws WorkUnitStorageException
     */
    public void updateWorkUnit(final WorkUnitImpl unit)
        throws WorkUnitStorageException;
    
    /**
     * Unlike updateWorkUnit, this declares no checked exception.
     */
    public void setWorkUnitInitializer(final WorkUnitInitializer initializer);
}
