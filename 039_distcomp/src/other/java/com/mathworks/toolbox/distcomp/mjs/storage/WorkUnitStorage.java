package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

/**
 * Provide an interface to the MJS database for WorkUnit storage operations.
 */
public interface WorkUnitStorage extends StorageCache, ReadOnlyWorkUnitStorage {

    /**
     * Update the passed work unit.
     *
     * @param workUnit The <code>WorkUnitImpl</code> to be updated.
     *
     * @return the number of updated objects.
     *
     * @throws StorageException on an error updating the work unit
     */
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException;
}
