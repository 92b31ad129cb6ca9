package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * This provides a basic interface for caches that provide access to
 * WorkUnitImpl objects that are stored in the database.
 * 
 */
public interface StorageCache {

    /**
     * Read the work unit identified by the given ID.
     * 
     * @param id
     *            ID of the work unit to look for
     * @return WorkUnitImpl wanted by the client
     * @throws WorkUnitNotFoundException
     *             if the work unit could not be found
     */
    public WorkUnitImpl readWorkUnit(final Uuid id)
        throws WorkUnitNotFoundException;

    /**
     * @return the number of work units stored in the active cache
     */
    public int getCacheSize();
}
