package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * A job and a task are looked up through the same ID space.
 */
public interface StorageCache {

    /**
     * Fetch a Job or Task by ID
     * @param id the ID to fetch
     */
    WorkUnitImpl readWorkUnit(Uuid id) throws WorkUnitNotFoundException;
}
