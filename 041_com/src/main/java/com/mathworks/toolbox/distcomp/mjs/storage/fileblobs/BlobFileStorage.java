package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.Storage;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.List;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * Persists metadata in storage for all the blob files.
 */
public interface BlobFileStorage extends Storage {
    
    /**
     * Returns the BlobFile for the specified data id. The blob file
     * contains the actual location of the job or task data on disk.
     */
    public BlobFile getBlobFile(final Uuid aDataId) throws DataStorageException;

    /**
     * Adds this blob file to the specified job and allocates it to the specified id
     */
    public void putBlobFileForJob(final Uuid aJobId, final Uuid aDataId, final BlobFile aBlobFile) throws DataStorageException;
    
    /**
     * Adds this blob file to the specified task and allocates it to the specified id
     */
    public void putBlobFileForTask(final Uuid aJobId,
                                   final Uuid aTaskId,
                                   final Uuid aDataId,
                                   final BlobFile aBlobFile) throws DataStorageException;
    
    /**
     * Updates the data for this id to match this new blob file
     */
    public void updateBlobFile(final Uuid aDataId, final BlobFile theNewBlobFile) throws DataStorageException;
   
    /**
     * Forgets all the records about which blob file stores this specified id
     */
    public void removeBlobFile(final Uuid aDataId) throws DataStorageException;

    /**
     * Creates a new data ID and associates that with the same blob file as the specified data ID
     */
    public Uuid copyBlobFile(final Uuid aDataToLocate) throws DataStorageException;

    /**
     * Returns all the data IDs for the specified job and all its tasks
     */
    public List<Uuid> getDataForJobAndTasks(Uuid aJobId) throws DataStorageException;

    /**
     * Returns a pair of Uuid and Long corresponding to the id and size of the data, respectively,
     * associated with the given job key.
     * It returns null if there is no such association.
     */
    Pair<Uuid, Long> getDataIDForJobKey(Uuid aJobId, String aJobKey) throws DataStorageException;

    /**
     * Gets a list of all the job keys that exist for the specified job.
     */
    Set<String> getAllJobKeys(Uuid aJobId) throws DataStorageException;

    /**
     * Associates a job key with a particular piece of data.
     */
    void setJobKeyForDataID(Uuid aJobId, String aJobKey, Uuid aDataId) throws DataStorageException;

    /**
     * Removes all the associations between job keys and pieces of data for the specified job.
     */
    void clearJobKeyForDataID(Uuid aJobId) throws DataStorageException;
    
}
