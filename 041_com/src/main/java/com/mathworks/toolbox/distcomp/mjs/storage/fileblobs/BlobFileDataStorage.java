/*
 * Stores job and task data as blob files under one root directory, while a BlobFileStorage keeps
 * the metadata that maps each data id to its BlobFile. New data goes through putData, which has
 * the BlobFileAllocator create a file named after the data id and streams the input into it. Only
 * after that write succeeds is the file recorded against its job or task. Reads, updates, appends,
 * copies and removals all start by looking the BlobFile up by id in the metadata store. Allocator
 * and IO failures are logged and rethrown as private DataStorageException subclasses that carry an
 * error code.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * Manages blobs of job or task data in appropriate files on disk.
 * The actual handling of the files - allocation, etc - is managed by the 
 * BlobFileAllocator, while the information about what data has been stored
 * and where it has been put on disk is maintained by a BlobFileStorage.
 */
public class BlobFileDataStorage implements DataStorage {

    private static final int MAX_FILES_PER_DIRECTORY = 50;
    /**
     * Each blob file is named by the data id's string form plus this extension, so a data id whose
     * toString is "abc" gives "abc.lob".
     */
    private static final String BLOB_EXT = ".lob";
    /**
     * Name of a file inside the root directory that is handed to the FilePathAllocator together
     * with the root and the per-directory limit.
     */
    private static final String ALLOCATOR_RESTORE_FILE = "allocatorRestoreFile";

    private BlobFileStorage fBlobFileStorage;
    private BlobFileAllocator fBlobFileAllocator;
    private final File fRootDirectory;
    
    /**
     * Builds the path allocator from the restore file under the storage directory and wraps it in
     * the BlobFileAllocator used for create, copy and delete. The same root is kept for
     * getSizeOnDisk.
     */
    public BlobFileDataStorage(final String theStorageDirectoryName,
                               final BlobFileStorage aBlobFileStorage,
                               final BlobFileFactory aBlobFileFactory) {
        fBlobFileStorage = aBlobFileStorage;
        
        final File rootDir = new File(theStorageDirectoryName);
        
        final FilePathAllocator allocator = FilePathAllocator.createFilePathAllocator(new File (rootDir, ALLOCATOR_RESTORE_FILE), 
                                                                                      rootDir, MAX_FILES_PER_DIRECTORY);
        fBlobFileAllocator = new BlobFileAllocator(rootDir, allocator, aBlobFileFactory);
        fRootDirectory = rootDir;
    }
    
    /**
     * Only the metadata store is closed here; the allocator has no close call in this class.
     */
    public void close() throws StorageException {
        fBlobFileStorage.close();
    }
    
    /**
     * Lookup failures from getBlobFile propagate unchanged; only an IOException from the read is
     * wrapped. The buffer is presized to the recorded data size so the whole blob is returned as
     * one array.
     */
    public byte[] readData(final Uuid aDataLocation) throws DataStorageException {
        assert (aDataLocation != null) : "cannot read null data";
        final BlobFile blobFile = fBlobFileStorage.getBlobFile(aDataLocation);
        final ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream((int)blobFile.getDataSize());
        try {
            blobFile.read(dataOutputStream);
            return dataOutputStream.toByteArray();
        } catch (IOException ioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), ioe);
            throw new ReadBlobFileDataException(ioe);
        }    
    }
    
    /**
     * Streams the blob straight into the caller's stream without buffering it in memory, and
     * returns whatever BlobFile.read reports.
     */
    public long readData(final Uuid aDataLocation, final OutputStream stream) throws DataStorageException {
        assert (aDataLocation != null) : "cannot read null data";
        final BlobFile blobFile = fBlobFileStorage.getBlobFile(aDataLocation);
        try {
            return blobFile.read(stream);
        } catch (IOException ioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), ioe);
            throw new ReadBlobFileDataException(ioe);
        }    
    }
    
    /**
     * Marks read failures with the ReadBlobFileDataError code, keeping the IOException as cause.
     */
    private static final class ReadBlobFileDataException extends DataStorageException {
        
        private static final long serialVersionUID = -3701065058031135550L;

        ReadBlobFileDataException(final IOException ioe) {
            super(BlobFileDataErrorCode.ReadBlobFileDataError, ioe);
        }
    }
    
    /**
     * The write comes before the metadata call, so a failed write leaves no job record pointing at
     * a half-written file. The return value is the size the BlobFile records after writing.
     */
    public long putJobData(final Uuid aJobId,
                           final Uuid theDataToLocate,
                           final InputStream aDataInputStream) throws DataStorageException {
        assert (theDataToLocate != null) && (aDataInputStream != null) : "stream or data cannot be null";

        // First write data to blob file
        final BlobFile blobFile = putData(theDataToLocate, aDataInputStream);
        
        // Then associate it with the job so it can be correctly restored
        fBlobFileStorage.putBlobFileForJob(aJobId, theDataToLocate, blobFile);

        return blobFile.getDataSize();
    }
    
    /**
     * Same order as putJobData, except the record is tied to both the job and the task.
     */
    public long putTaskData(final Uuid aJobId,
                            final Uuid aTaskId,
                            final Uuid theDataToLocate,
                            final InputStream aDataInputStream) throws DataStorageException {
        assert (theDataToLocate != null) && (aDataInputStream != null) : "stream or data cannot be null";

        // First write data to blob file
        final BlobFile blobFile = putData(theDataToLocate, aDataInputStream);

        // Then associate it with the task so it can be correctly restored
        fBlobFileStorage.putBlobFileForTask(aJobId, aTaskId, theDataToLocate, blobFile);

        return blobFile.getDataSize();
    }
    
    /**
     * If creation fails, no file exists yet and nothing is cleaned up. If the write fails, the
     * partial file is deleted. A failure to delete is only logged, so the caller sees the original
     * write error rather than the delete error.
     */
    private BlobFile putData(final Uuid theDataToLocate, final InputStream aDataInputStream) 
            throws DataStorageException {
        BlobFile blobFile;
        try {
            blobFile = fBlobFileAllocator.create(theDataToLocate.toString() + BLOB_EXT);
        } catch (BlobFileException bfe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to create new blob file", bfe);
            throw new CreateBlobFileException(bfe);
        }

        try {
            blobFile.write(aDataInputStream);
            return blobFile;
        } catch(IOException | BlobFileException ioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), ioe);
            try {
                fBlobFileAllocator.delete(blobFile);
            } catch(BlobFileException bfe) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file: " + blobFile.getPath(), bfe);
            }
            throw new WriteBlobFileDataException(ioe);
        }
    }
        
    private static final class CreateBlobFileException extends DataStorageException {
        
        private static final long serialVersionUID = -4340129383047594304L;

        CreateBlobFileException(final BlobFileException bfe) {
            super(BlobFileErrorCode.CreateBlobFileError, bfe);
        }
    }
    
    /**
     * Used both for failed writes of new data in putData and for failed appends in appendToData.
     */
    private static final class WriteBlobFileDataException extends DataStorageException {
        
        private static final long serialVersionUID = 7488063589172402653L;

        WriteBlobFileDataException(final Exception e) {
            super(BlobFileDataErrorCode.WriteBlobFileDataError, e);
        }
    }

    /**
     * Measured by FileUtils over the whole root directory rather than summed from recorded data
     * sizes, so it covers every file under the root, including the allocator's restore file.
     */
    public long getSizeOnDisk() {
        return FileUtils.getSizeOnDisk(fRootDirectory);
    }
    
    /**
     * Overwrites the existing file in place and then stores the BlobFile again so the metadata
     * matches its new state. Unlike putData, a failed write does not delete the file, and the
     * metadata is not re-recorded.
     */
    public long updateData(final Uuid aDataLocation, final InputStream aDataInputStream) throws DataStorageException {
        assert (aDataLocation != null) && (aDataInputStream != null) : "stream or data cannot be null";
        final BlobFile blobFile = fBlobFileStorage.getBlobFile(aDataLocation);

        try {
            final long bytesWritten = blobFile.write(aDataInputStream);
            fBlobFileStorage.updateBlobFile(aDataLocation, blobFile);
            return bytesWritten;
        } catch(IOException | BlobFileException ioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), ioe);
            throw new UpdateBlobFileDataException(ioe);
        }
    }
    
    private static final class UpdateBlobFileDataException extends DataStorageException {

        private static final long serialVersionUID = 2124418931608949925L;

        UpdateBlobFileDataException(final Exception e) {
            super(BlobFileDataErrorCode.UpdateBlobFileDataError, e);
        }
    }

    /**
     * A null location returns 0 instead of tripping an assertion as the other methods do. Failures
     * are reported with the write error code, not the update one.
     */
    public long appendToData(final Uuid aDataLocation, final InputStream aDataInputStream) throws DataStorageException {
        if (aDataLocation == null) {
            return 0;
        }
        
        final BlobFile blobFile = fBlobFileStorage.getBlobFile(aDataLocation);
        
        try {
            final long bytesWritten = blobFile.append(aDataInputStream);
            fBlobFileStorage.updateBlobFile(aDataLocation, blobFile);
            return bytesWritten;
        } catch (IOException | BlobFileException ioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), ioe);
            throw new WriteBlobFileDataException(ioe);
        }
    }

    /**
     * The metadata copy comes first because it supplies the new id that names the copied file.
     * Just after it, the new id refers to the original blob file, which is why a failed physical
     * copy removes the new id. On success, updateBlobFile points the new id at its own file.
     */
    public Uuid copyData(final Uuid aDataLocation) throws DataStorageException {
        assert aDataLocation != null : "cannot copy null data";

        // Get the existing data file
        final BlobFile existingBlobFile = fBlobFileStorage.getBlobFile(aDataLocation);

        // Copy that into a new blob file
        final Uuid newItemId = fBlobFileStorage.copyBlobFile(aDataLocation);
        final BlobFile copiedBlobFile;

        try {
            copiedBlobFile = fBlobFileAllocator.copy(existingBlobFile, newItemId.toString() + BLOB_EXT);
        } catch (BlobFileException cbfe) {
            fBlobFileStorage.removeBlobFile(newItemId);
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to copy data from blob file: " + existingBlobFile + " to new blob file", cbfe);
            throw new CopyBlobFileDataException(cbfe);
        }

        fBlobFileStorage.updateBlobFile(newItemId, copiedBlobFile);
        
        return newItemId;
    }
    
    private static final class CopyBlobFileDataException extends DataStorageException {
        
        private static final long serialVersionUID = 5970152469446781487L;

        CopyBlobFileDataException(final BlobFileException bfe) {
            super(BlobFileDataErrorCode.CopyBlobFileDataError, bfe);
        }
    }

    /**
     * An unknown id is treated as already removed: the lookup failure is logged at level FOUR and
     * 0 is returned. The file is deleted before its record is dropped, so a failed delete leaves
     * the record in place. The size returned comes from the BlobFile read before deletion.
     */
    public long removeData(final Uuid aDataLocation) throws DataStorageException {
        assert aDataLocation != null : "cannot remove null data";

        // Get the blob file where the data is stored
        final BlobFile blobFile;
        try {
            blobFile = fBlobFileStorage.getBlobFile(aDataLocation);
        } catch (DataNotFoundException dnfe) {
            Log.LOGGER.log(DistcompLevel.FOUR, "Tried to delete a blob file that did not exist", dnfe);
            return 0;
        }

        // Delete the blob file from disk
        try {
            fBlobFileAllocator.delete(blobFile);
        } catch(BlobFileException bfe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file: " + blobFile.getPath(), bfe);
            throw new RemoveBlobFileException(bfe);
        }

        // Once it has been deleted, remove all knowledge of it from storage
        fBlobFileStorage.removeBlobFile(aDataLocation);

        return blobFile.getDataSize();
    }
    
    private static final class RemoveBlobFileException extends DataStorageException {

        private static final long serialVersionUID = 7000730418699759358L;

        RemoveBlobFileException(final StorageException se) {
            super(BlobFileErrorCode.RemoveBlobFileError, se);
        }
    }

    /**
     * A null job id does nothing. Each listed item is tried even after a failure, and only the
     * last failure is wrapped. For example, with three items where the second and third fail, the
     * first is still removed and the third's exception becomes the cause.
     */
    public void removeDataForJobAndTasks(final Uuid aJobId) throws DataStorageException {
        if (aJobId == null) {
            return;
        }

        // Get all data items for the job and its tasks
        final List<Uuid> dataStoredForJob = fBlobFileStorage.getDataForJobAndTasks(aJobId);
        
        // Attempt remove all listed data items. If any failures occur, just remember that
        // they occurred so an appropriate exception can be raised at the end.
        boolean failuresOccurred = false;
        // Retain the last exception that was thrown (although there may have been several)
        DataStorageException thrownException = null;
        for (final Uuid dataId : dataStoredForJob) {
            try {
                removeData(dataId);
            } catch (DataStorageException dse) {
                failuresOccurred = true;
                thrownException = dse;
            }
        }

        // If there were any failures, throw now that all items have been tried
        if (failuresOccurred) {
            throw new RemoveAllBlobFileDataException(thrownException);
        }
    }
    
    private static final class RemoveAllBlobFileDataException extends DataStorageException {

        private static final long serialVersionUID = -866483480827436590L;

        RemoveAllBlobFileDataException(final StorageException se) {
            super(BlobFileDataErrorCode.RemoveAllBlobFileDataError, se);
        }
    }

    /**
     * Returns the id of the piece of data associated with the given job key.
     * It returns null if there is no such association.
     */
    public Pair<Uuid, Long> getDataIDForJobKey(final Uuid aJobId, final String aJobKey) throws DataStorageException {
        // A null job id or key gives the same null result as a missing association.
        if ((aJobId == null) || (aJobKey == null)) {
            return null;
        }

        return fBlobFileStorage.getDataIDForJobKey(aJobId, aJobKey);
    }

    /**
     * Gets a list of all the job keys that exist for the specified job.
     */
    public Set<String> getAllJobKeys(final Uuid aJobId) throws DataStorageException {
        // A null job id yields an empty set rather than a lookup.
        if (aJobId == null) {
            return Collections.emptySet();
        }

        return fBlobFileStorage.getAllJobKeys(aJobId);
    }

    /**
     * Associates a job key with a particular piece of data.
     */
    public void associateJobKeyForData(final Uuid aJobId, final String aJobKey, final Uuid aDataId) throws DataStorageException {
        // If any argument is null, the call silently does nothing.
        if ((aJobId == null) || (aJobKey == null) || (aDataId == null)) {
            return;
        }
    
        fBlobFileStorage.setJobKeyForDataID(aJobId, aJobKey, aDataId);
    }

    /**
     * Removes all the associations between job keys and pieces of data for the specified job.
     */
    public void disassociateDataForJobKey(final Uuid aJobId) throws DataStorageException {
        // A null job id does nothing; otherwise all of that job's key associations are cleared in
        // one call.
        if (aJobId == null) {
            return;
        }

        fBlobFileStorage.clearJobKeyForDataID(aJobId);
    }

}
