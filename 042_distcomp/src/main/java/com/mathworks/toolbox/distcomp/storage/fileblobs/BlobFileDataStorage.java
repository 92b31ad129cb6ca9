/*
 * Implements DataStorage by keeping each data item in its own blob file on disk, named from its
 * Uuid plus ".lob", while a BlobFileStorage index maps each Uuid to its BlobFile and to its job or
 * task. New items go through putData: the BlobFileAllocator picks a directory slot and creates the
 * file, the stream is appended, and only then does the index record it. Reads, updates and appends
 * first look the file up in the index and do the file I/O. Updates and appends then call
 * updateBlobFile so the index sees the new data size. Removal deletes the file before dropping the
 * index entry.
 */
package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.StorageException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Stores data in BlobFiles which can be retrieved by using a {@link BlobFileStorage}
 * 
 * This class allocates data to underlying files on disk using a {@link BlobFileAllocator}.  In order
 * to allocate new files the class requests a path from the allocator and then requests a {@link BlobFile} 
 * to be created at this path from a {@link BlobFileFactory}.
 */
public class BlobFileDataStorage implements DataStorage {
    /**
     * Limit handed to the path allocator for how many files it places in one directory before
     * using another.
     */
    private static final int MAX_FILES_PER_DIRECTORY = 50;
    private static final String BLOB_EXT = ".lob";
    /**
     * Name of the file inside the root directory from which the path allocator restores its
     * allocation state.
     */
    private static final String ALLOCATOR_RESTORE_FILE = "allocatorRestoreFile";
    
    private BlobFileStorage fBlobFileStorage;
    private BlobFileAllocator fBlobFileAllocator;

    /**
     * Creates a new data storage system using BlobFiles storing on disk.
     * 
     * @param directoryRoot files in this directory will be stored using a
     * BlobFileDataStorage object.
     * @param blobFileStorage used to index blobs on disk.
     * @param blobFileFactory used to create new blob files
     */
    public BlobFileDataStorage(String directoryRoot, BlobFileStorage blobFileStorage, BlobFileFactory blobFileFactory) {
        fBlobFileStorage = blobFileStorage;
        File rootDir = new File(directoryRoot);
        // The restore file sits in the same root directory under which the blob directories are
        // allocated.
        FilePathAllocator filePathAllocator = FilePathAllocator.createFilePathAllocator(
                new File(rootDir, ALLOCATOR_RESTORE_FILE), rootDir, MAX_FILES_PER_DIRECTORY);
        fBlobFileAllocator = new BlobFileAllocator(rootDir, filePathAllocator, blobFileFactory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws StorageException {
        fBlobFileStorage.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] readData(Uuid dataId) throws DataStorageException {
        assert dataId != null : "cannot read null data";
        // removeData shows that this lookup can throw DataNotFoundException for an unknown dataId,
        // so that case reaches the caller as that exception.
        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataId);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            // Copies exactly the data size recorded in the BlobFile, not the file length on disk,
            // which the write path grows to at least 4096 bytes and often more.
            blobFile.read(output);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to read data from blob file", e);
        }
        return output.toByteArray();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int readData(Uuid dataId, OutputStream outputStream, int range) throws DataStorageException {
        assert dataId != null : "cannot read null data";
        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataId);

        long bytesWritten;
        try {
            // range becomes the maximum byte count passed to the stream copier, so callers can
            // read just a leading part of the data.
            bytesWritten = blobFile.read(outputStream, range);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to read data from blob file", e);
        }
        return (int)bytesWritten;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putJobData(Uuid jobId, Uuid dataId, InputStream data, int dataLength) throws DataStorageException {
        assert dataId != null && data != null : "stream or data cannot be null";
        // Zero-length data creates no file and no index entry for this dataId.
        if (dataLength == 0) {
            return;
        }
        // The file is fully written before the index is told about it, so a failed write leaves no
        // index entry pointing at it.
        BlobFile blobFile = putData(dataId, data, dataLength);
        fBlobFileStorage.putBlobFileForJob(jobId, dataId, blobFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putTaskData(Uuid jobId, Uuid taskId, Uuid dataId, InputStream stream, int dataSize) throws DataStorageException {
        assert dataId != null && stream != null : "stream or data cannot be null";
        if (dataSize == 0) {
            return;
        }
        BlobFile blobFile = putData(dataId, stream, dataSize);
        fBlobFileStorage.putBlobFileForTask(jobId, taskId, dataId, blobFile);
    }
    
    /**
     * Stores the data to a BlobFile
     * 
     * @return the BlobFile in which the data has been stored
     */
    private BlobFile putData(Uuid dataId, InputStream stream, int dataLength) throws DataStorageException {
        BlobFile blobFile = null;
        try {
            // The file name is the dataId followed by ".lob"; the allocator throws if a file of
            // that name already exists in the directory it chose.
            blobFile = fBlobFileAllocator.create(dataId.toString() + BLOB_EXT);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to create new blob file", e);
            throw new DataStorageException("Unable to create new blob file", e);
        }

        // Write the blob file to disk.  If an error occurs the space is leaked;
        // the failed blob file will not be referenced again.
        try {
            // A new BlobFile starts with data size 0, so this append writes from offset 0 and sets
            // the data size to the number of bytes copied.
            blobFile.append(stream, dataLength);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to write data to blob file", e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to write data to blob file", e);
        }
        return blobFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateData(Uuid dataId, InputStream data, int dataLength) throws DataStorageException {
        assert dataId != null && data != null : "stream or data cannot be null";

        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataId);
        try {
            // Overwrites from offset 0 and resets the data size to the bytes copied, so a shorter
            // update shrinks the readable data even though the file on disk never shrinks.
            blobFile.write(data, dataLength);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to stream data to blob file", e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to stream data to blob file", e);
        }
        // Refreshes the index after the write so it records the new data size.
        fBlobFileStorage.updateBlobFile(dataId, blobFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendToData(Uuid dataId, InputStream data, int newDataLength) throws DataStorageException {
        // A null dataId is ignored here, whereas the other methods only guard null with an assert.
        if (dataId == null) { // Ignore if there is no data to append to
            return;
        }
        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataId);
        try {
            // Writes at the current data size and then adds the bytes written; for example, 100
            // stored bytes plus 20 new bytes gives a data size of 120.
            blobFile.append(data, newDataLength);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Could not write data to blob file", e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Could not write data to blob file", e);
        }
        fBlobFileStorage.updateBlobFile(dataId, blobFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid copyData(Uuid dataId) throws DataStorageException {
        assert dataId != null : "cannot copy null data";
        BlobFile originialBlobFile = fBlobFileStorage.getBlobFile(dataId);

        // The index entry for the copy is created first, to obtain its new Uuid; if the file copy
        // fails, that entry is removed again below.
        Uuid newDataId = fBlobFileStorage.copyBlobFile(dataId);

        BlobFile blobFile;
        try {
            // On an IOException, the allocator deletes the partly written destination and frees
            // its directory slot before throwing.
            blobFile = fBlobFileAllocator.copy(originialBlobFile, newDataId.toString() + BLOB_EXT);
        } catch (BlobFileException e) {
            fBlobFileStorage.removeBlobFile(newDataId);
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to copy data from blob file: " + originialBlobFile + " to new blob file", e);
            throw new DataStorageException("Unable to copy data between blob files", e);
        }
        fBlobFileStorage.updateBlobFile(newDataId, blobFile);
        return newDataId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeData(Uuid dataId) throws DataStorageException {
        assert dataId != null : "cannot remove null data";
        BlobFile blobFile;
        try {
            // An unknown dataId is treated as already removed: it is logged at a low level and the
            // method returns without error.
            blobFile = fBlobFileStorage.getBlobFile(dataId);
        } catch (DataNotFoundException e) {
            // Log the exception but don't rethrow.
            Log.LOGGER.log(DistcompLevel.FOUR, "Tried to delete a blob file that did not exist", e);
            return;
        }

        // The flag returned by delete is ignored, so the specified dataId is
        // still removed even if the blob file could not be deleted.
        try {
            // A successful delete also frees the file's directory slot in the path allocator.
            fBlobFileAllocator.delete(blobFile);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file: " + blobFile.getPath(), e);
            throw new DataStorageException("Unable to delete blob file", e);
        }
        
        // The index entry is dropped only if the delete call did not throw.
        fBlobFileStorage.removeBlobFile(dataId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeDataForJobAndTasks(Uuid jobId) throws DataStorageException {
        if (jobId == null) { 
            return;
        }
        DataStorageException innerException = null;
        boolean errorDuringDelete = false;
        // Each item is removed separately, so one failure does not stop the rest; only the last
        // failure is kept as the cause of the exception thrown after the loop.
        for (Uuid dataId : fBlobFileStorage.getDataForJobAndTasks(jobId)) {
            try {
                removeData(dataId);
            } catch (DataStorageException e) {
                errorDuringDelete = true;
                innerException = e;
            }
        }
        if (errorDuringDelete) {
            throw new DataStorageException("Failed to delete all data for job", innerException);
        }
    }

}
