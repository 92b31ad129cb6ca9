/*
 * Implements DataStorage by keeping each blob's bytes in its own ".lob" file under a root
 * directory and its record in a BlobFileStorage, which maps blob IDs to BlobFile objects and to
 * owning jobs or tasks. New files come from a BlobFileAllocator whose paths come from a
 * FilePathAllocator, which is given a per-directory limit of 50 files and a restore file under the
 * root. Reads and writes first look the BlobFile up by ID, and writes that change a file then pass
 * it back through updateBlobFile. Each failure is logged and rethrown as a DataStorageException
 * subclass carrying an error code.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

public class BlobFileDataStorage implements DataStorage {

    /**
     * Passed to the FilePathAllocator as the number of files one directory may hold.
     */
    private static final int MAX_FILES_PER_DIRECTORY = 50;
    private static final String ALLOCATOR_RESTORE_FILE = "allocatorRestoreFile";
    private static final String BLOB_EXT = ".lob";
    private BlobFileStorage fBlobFileStorage;
    private BlobFileAllocator fBlobFileAllocator;

    public BlobFileDataStorage(String storageLocation,
                               BlobFileStorage blobFileStorage,
                               BlobFileFactory fileFactory) {
        fBlobFileStorage = blobFileStorage;
        File rootDir = new File(storageLocation);

        FilePathAllocator filePathAllocator = FilePathAllocator.createFilePathAllocator(
                new File(rootDir, ALLOCATOR_RESTORE_FILE),
                rootDir, MAX_FILES_PER_DIRECTORY);
        fBlobFileAllocator = new BlobFileAllocator(rootDir, filePathAllocator, fileFactory);
    }

    public void close() throws StorageException {
        fBlobFileStorage.close();
    }

    /**
     * Works only for IDs recorded by putJobData, putTaskData or copyData; data put with zero
     * length was never recorded, so there is nothing to find.
     */
    public byte[] readData(Uuid dataID) throws DataStorageException {
        assert dataID != null : "cannot read null data";

        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataID);

        // Reads the whole file into memory, so this form suits only blobs small enough for one
        // byte array.
        ByteArrayOutputStream readResult = new ByteArrayOutputStream();
        try {
            blobFile.read(readResult);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), e);
            throw new ReadBlobFileDataException(e);
        }
        return readResult.toByteArray();
    }

    /**
     * Streams from the given offset straight into outputStream and returns the count BlobFile.read
     * reports, without buffering the whole blob.
     */
    public long readData(Uuid dataID, OutputStream outputStream, long offset) throws DataStorageException {
        assert dataID != null : "cannot read null data";

        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataID);

        long bytesRead;
        try {
            bytesRead = blobFile.read(outputStream, offset);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read data from blob file: " + blobFile.getPath(), e);
            throw new ReadBlobFileDataException(e);
        }

        return bytesRead;
    }

    private static final class ReadBlobFileDataException extends DataStorageException {
        ReadBlobFileDataException(IOException cause) {
            super(BlobFileDataErrorCode.ReadBlobFileDataError, cause);
        }
    }

    public void putJobData(Uuid jobID, Uuid blobID, InputStream dataStream, long length)
            throws DataStorageException {
        assert blobID != null && dataStream != null : "stream or data cannot be null";

        // A zero-length blob creates neither a file nor a metadata entry.
        if (length == 0) {
            return;
        }

        // The file is written before it is recorded, so a failed write leaves no metadata pointing
        // at a partial file.
        BlobFile blobFile = putData(blobID, dataStream, length);
        fBlobFileStorage.putBlobFileForJob(jobID, blobID, blobFile);
    }

    public void putTaskData(Uuid jobID, Uuid taskID, Uuid blobID, InputStream dataStream, long length) throws DataStorageException {
        assert blobID != null && dataStream != null : "stream or data cannot be null";

        if (length == 0) {
            return;
        }

        BlobFile blobFile = putData(blobID, dataStream, length);
        fBlobFileStorage.putBlobFileForTask(jobID, taskID, blobID, blobFile);
    }

    /**
     * Names the file after the blob ID plus ".lob" and deletes it if appending fails, so no
     * unrecorded file is left behind; callers record it only after this returns.
     */
    private BlobFile putData(Uuid blobID, InputStream dataStream, long length) throws DataStorageException {
        BlobFile blobFile;
        try {
            blobFile = fBlobFileAllocator.create(blobID.toString() + BLOB_EXT);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to create new blob file", e);
            throw new CreateBlobFileException(e);
        }

        try {
            blobFile.append(dataStream, length);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            deleteUnrecordedBlobFile(blobFile);
            throw new WriteBlobFileDataException(e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            deleteUnrecordedBlobFile(blobFile);
            throw new WriteBlobFileDataException(e);
        }
        return blobFile;
    }

    /**
     * A delete failure is only logged, so the caller receives the write error rather than the
     * cleanup error.
     */
    private void deleteUnrecordedBlobFile(BlobFile blobFile) {
        try {
            fBlobFileAllocator.delete(blobFile);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file: " + blobFile.getPath(), e);
        }
    }

    private static final class CreateBlobFileException extends DataStorageException {
        CreateBlobFileException(BlobFileException cause) {
            super(BlobFileErrorCode.CreateBlobFileError, cause);
        }
    }

    private static final class WriteBlobFileDataException extends DataStorageException {
        WriteBlobFileDataException(Exception cause) {
            super(BlobFileDataErrorCode.WriteBlobFileDataError, cause);
        }
    }

    public void updateData(Uuid dataID, InputStream dataStream, long length) throws DataStorageException {
        assert dataID != null && dataStream != null : "stream or data cannot be null";

        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataID);

        try {
            // On failure updateBlobFile is skipped, so the stored record keeps its previous state.
            blobFile.write(dataStream, length);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new UpdateBlobFileDataException(e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new UpdateBlobFileDataException(e);
        }
        fBlobFileStorage.updateBlobFile(dataID, blobFile);
    }

    private static final class UpdateBlobFileDataException extends DataStorageException {
        UpdateBlobFileDataException(Exception cause) {
            super(BlobFileDataErrorCode.UpdateBlobFileDataError, cause);
        }
    }

    public void appendToData(Uuid dataID, InputStream dataStream, long length) throws DataStorageException {
        if (dataID == null) {
            // nothing to append to
            return;
        }

        BlobFile blobFile = fBlobFileStorage.getBlobFile(dataID);

        try {
            // Unlike putData, a failed append leaves the file in place, because it is already
            // recorded.
            blobFile.append(dataStream, length);
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new WriteBlobFileDataException(e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write data to blob file: " + blobFile.getPath(), e);
            throw new WriteBlobFileDataException(e);
        }

        fBlobFileStorage.updateBlobFile(dataID, blobFile);
    }

    public Uuid copyData(Uuid blobID) throws DataStorageException {
        assert blobID != null : "cannot copy null data";

        BlobFile oldBlob = fBlobFileStorage.getBlobFile(blobID);
        // The metadata copy comes before the file copy, and the new ID also names the new file; if
        // the file copy fails, the new record is removed so it never refers to a file that does
        // not exist.
        Uuid newBlobID = fBlobFileStorage.copyBlobFile(blobID);
        BlobFile newBlob;
        try {
            newBlob = fBlobFileAllocator.copy(oldBlob, newBlobID.toString() + BLOB_EXT);
        } catch (BlobFileException e) {
            fBlobFileStorage.removeBlobFile(newBlobID);
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to copy data from blob file: " + oldBlob + " to new blob file", e);
            throw new CopyBlobFileDataException(e);
        }

        // Stores the BlobFile returned by the copy under the new ID.
        fBlobFileStorage.updateBlobFile(newBlobID, newBlob);
        return newBlobID;
    }

    private static final class CopyBlobFileDataException extends DataStorageException {
        CopyBlobFileDataException(BlobFileException cause) {
            super(BlobFileDataErrorCode.CopyBlobFileDataError, cause);
        }
    }

    public void removeData(Uuid blobFileID) throws DataStorageException {
        assert blobFileID != null : "cannot remove null data";

        BlobFile blobFile;
        try {
            // A missing record counts as already removed and is logged at DistcompLevel.FOUR
            // instead of ONE, so removing the same ID twice does not fail.
            blobFile = fBlobFileStorage.getBlobFile(blobFileID);
        } catch (DataNotFoundException e) {
            Log.LOGGER.log(DistcompLevel.FOUR, "Tried to delete a blob file that did not exist", e);
            return;
        }

        try {
            // The file is deleted before its record; if deletion fails, the record stays, so the
            // ID still resolves to the file.
            fBlobFileAllocator.delete(blobFile);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file: " + blobFile.getPath(), e);
            throw new RemoveBlobFileException(e);
        }

        fBlobFileStorage.removeBlobFile(blobFileID);
    }

    private static final class RemoveBlobFileException extends DataStorageException {
        RemoveBlobFileException(StorageException cause) {
            super(BlobFileErrorCode.RemoveBlobFileError, cause);
        }
    }

    /**
     * Remove all child data associated with a Job or Task from both metadata and storage.
     */
    public void removeDataForJobAndTasks(Uuid jobID) throws DataStorageException {
        if (jobID == null) {
            //this is ok, not all data has any kind of job or task owner associated with it
            return;
        }

        // Removal continues past a failure to the remaining blobs, and only the last failure is
        // kept as the cause of the single exception thrown at the end.
        boolean exceptionThrown = false;
        DataStorageException stashedException = null;
        for (Uuid blobID : fBlobFileStorage.getDataForJobAndTasks(jobID)) {
            try {
                removeData(blobID);
            } catch (DataStorageException e) {
                exceptionThrown = true;
                stashedException = e;
            }
        }

        if (exceptionThrown) {
            throw new RemoveAllBlobFileDataException(stashedException);
        }
    }

    private static final class RemoveAllBlobFileDataException extends DataStorageException {
        RemoveAllBlobFileDataException(StorageException cause) {
            super(BlobFileDataErrorCode.RemoveAllBlobFileDataError, cause);
        }
    }
}
