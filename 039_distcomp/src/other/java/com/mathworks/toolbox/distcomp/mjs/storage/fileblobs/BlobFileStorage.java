/*
 * Holds the records behind BlobFileDataStorage: which BlobFile each blob ID maps to and which job
 * or task owns it. copyBlobFile makes a new record and returns its ID, and getDataForJobAndTasks
 * lists the blob IDs owned by a job and its tasks.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.Storage;

import java.util.List;

import net.jini.id.Uuid;

public interface BlobFileStorage extends Storage {
    BlobFile getBlobFile(Uuid blobID) throws DataStorageException;

    void putBlobFileForJob(Uuid jobID, Uuid blobID, BlobFile file) throws DataStorageException;

    void putBlobFileForTask(Uuid jobID, Uuid taskID, Uuid blobID, BlobFile file) throws DataStorageException;

    void updateBlobFile(Uuid blobID, BlobFile blobFile) throws DataStorageException;

    void removeBlobFile(Uuid blobFileID) throws DataStorageException;

    Uuid copyBlobFile(Uuid blobID) throws DataStorageException;

    List<Uuid> getDataForJobAndTasks(Uuid jobID) throws DataStorageException;
}
