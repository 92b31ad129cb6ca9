package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.storage.Storage;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * Interface for JobImpl storage to be used by the JobManager.
 */
public interface ReadOnlyWorkUnitStorage extends Storage {   
    /**
     * Read the work unit associated with a specified ID.
     * @param workUnitID ID of work unit which is to be read.
     * @return The work unit associated with workUnitID.
     * @throws StorageException If the storage data cannot be read.
     */
    WorkUnitImpl readWorkUnit(Uuid workUnitID) throws StorageException;
}
