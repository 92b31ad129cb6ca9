package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * A read only work unit storage interface 
 */
public interface ReadOnlyWorkUnitStorage extends Storage
{
    /**
     * Reads a WorkUnit that is already in the database
     * @param id The ID of the WorkUnit to read
     * @return The WorkUnit that was read from the database
     * @throws StorageException
     */
    public WorkUnitImpl readWorkUnit(Uuid id) throws StorageException;
    
    /**
     * Given an array of WorkUnit IDs, this method reads all of the WorkUnit
     * objects into memory and returns them in an array
     * @param ids An array of WorkUnit IDs to read
     * @return An array of WorkUnit objects
     * @throws StorageException
     */
    public WorkUnitImpl[] readWorkUnit(Uuid[] ids) throws StorageException;
}
