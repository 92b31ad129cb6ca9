package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

/**
 * Allocates blob files.
 */
public class BlobFileAllocator {

    private File fRootDirectory;

    private FilePathAllocator fFilePathAllocator;

    private BlobFileFactory fBlobFileFactory;

    public BlobFileAllocator(File rootDirectory, FilePathAllocator filePathAllocator, BlobFileFactory blobFileFactory) {
        fRootDirectory = rootDirectory;
        fFilePathAllocator = filePathAllocator;
        fBlobFileFactory = blobFileFactory;
    }

    /**
     * Create a blob file.
     * @param fileName Name of file
     * @return The created blob file.
     * @throws com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.BlobFileException
     */
    public BlobFile create(String fileName) throws BlobFileException {
        // Get file name.
        File file = getFilePath(fileName);

        // Create the blob file.
        return fBlobFileFactory.createBlobFile(file);
    }

    public BlobFile copy(BlobFile sourceFile, String name) throws BlobFileException {
        // Get file name.
        File filePath = getFilePath(name);

        try {
            return sourceFile.copy(filePath);
        } catch (IOException e) {
            // An IOException from the copy is reported as CopyBlobFileError.
            FileUtils.deleteQuietly(filePath);
            fFilePathAllocator.freeFilePath( getDirectoryRelativeToRoot( filePath.getParentFile() ) );
            throw new CopyBlobFileException(e);
        }
    }

    private static final class CopyBlobFileException extends BlobFileException {
        CopyBlobFileException(final IOException cause) { super(BlobFileErrorCode.CopyBlobFileError, cause); }
    }

    /**
     * Each call allocates a new directory path. If creating the directories fails, that path is
     * freed before the error is thrown.
     */
    private File getFilePath(String name) throws BlobFileException {
        File file = fFilePathAllocator.allocateFilePath();

        // Create the parent directories for the file.  If an error occurs free the file path.
        try {
            // The allocated path is relative, so it is resolved against the root directory.
            File sharedPath = new File(fRootDirectory, file.getPath());

            // Get full file path including the file name.
            File fullFile = new File(sharedPath, name);

            // Create the parent directory of the file if it does not exist. Synchronized so that concurrent callers
            // do not race to create the same directories.
            synchronized (this) {
                // Locking on this keeps concurrent callers from racing to create the same
                // directories.
                FileUtils.forceMkdir( sharedPath );
            }

            // Check if file already exists.
            if (fullFile.exists()) {
                fFilePathAllocator.freeFilePath( file );
                throw new BlobFileExistsException(name);
            }
            return fullFile;
        } catch (IOException e) {
            // If a blob file is not created, then free the file path.
            fFilePathAllocator.freeFilePath( file );
            throw new BlobFileAllocationException(e);
        }
    }


    private static final class BlobFileExistsException extends BlobFileException {
        BlobFileExistsException(final String fileName) { super(BlobFileErrorCode.BlobFileExistsError, fileName); }
    }


    private static final class BlobFileAllocationException extends BlobFileException {
        BlobFileAllocationException(final IOException cause) {
            super(BlobFileErrorCode.BlobFileAllocationError, cause);
        }
    }


    /**
     * Deletes the blob file and frees the path of its parent directory.
     * @param blobFile The blob file to delete.
     * @return True if the file is deleted, otherwise false.
     */
    public boolean delete(BlobFile blobFile) throws BlobFileException {
        // A file that does not exist counts as deleted, and no path is freed for it.
        boolean isDeleted = true;
        if (blobFile.exists()) {
            isDeleted = blobFile.delete();
            if (isDeleted) {
                // Free the parent directory path, relative to the root directory.
                fFilePathAllocator.freeFilePath( getDirectoryRelativeToRoot( blobFile.getParentFile() ) );
            }
        }
        return isDeleted;
    }

    /**
     * Convert a directory to a path that is relative to the shared folder root.
     * @param directory Input directory.
     * @return The directory.
     */
    private File getDirectoryRelativeToRoot(File directory) {

        // Get directory absolute path.
        URI path = directory.toURI();

        // Get the relative path from the shared folder root to the directory.
        path = fRootDirectory.toURI().relativize(path);

        // Convert to a relative file path.
        return new File(path.getPath());
    }
}
