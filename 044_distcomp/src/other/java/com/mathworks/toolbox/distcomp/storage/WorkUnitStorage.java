package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import net.jini.id.Uuid;

/**
 * WorkUnitStorage is a StorageCache that internally provides one or more methods of storage such as
 * a database or the local file system.
 */
public interface WorkUnitStorage extends StorageCache {
    
    /**
     * Retrieve the data associated with the specified Uuid of a WorkUnit.
     *
     * @param workUnitID The ID of the WorkUnit to retrieve data for.
     * @return The unpadded data.
     */
    byte[] readData(Uuid workUnitID);
    
    /**
     * Update the data associated with the specified WorkUnit identifier to
     * contain the specified data.
     * 
     * @param workUnitID The WorkUnit identifier.
     * @param data The data stored in the WorkUnit (to be padded with zeros if necessary).
     */
    void updateData(Uuid workUnitID, byte[] data);
    
    /**
     * Append the specified data to the work unit.
     * 
     * @param workUnitID The id of the work unit to append the data to.
     * @param data The extra data for the work unit.
     */
    void appendToData(Uuid workUnitID, byte[] data);
    
    /**
     * Remove the WorkUnit from the database with the specified id.
     * 
     * @param id The id of the WorkUnit to removefrom the database.
     */
    void removeData(Uuid id);
    
    /**
     * Copy the work unit from the database and return a new identifier associated with the unit.
     * 
     * @param id The id of the work unit to copy.
     * @return The new id for the copied WorkUnit.
     */
    Uuid copyData(Uuid id);
    
    
    /**
     * Update or add the WorkUnit in the database (i.e. make the column data of the row match
     * that of the WorkUnit) and store the data associated with the WorkUnit in a BLOB.
     * 
     * @param workUnit The WorkUnit for which to update the database and store data.
     */
    void updateWorkUnit(WorkUnitImpl workUnit);
    
    /**
     * Put the specified data into the permanent layer of the StorageCache.
     *
     * @param uuid The UUID of this set of data
     * @param data The data to store
     */
    void putData(Uuid uuid, byte[] data);
    
    /**
     * Sets the work unit initialiser so that it is available to be used.
     * 
     * @param initializer The work unit initialiser
     */
    void setWorkUnitInitializer(WorkUnitInitializer initializer);
}
