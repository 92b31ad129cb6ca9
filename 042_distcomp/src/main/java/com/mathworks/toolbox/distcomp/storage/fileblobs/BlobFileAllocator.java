package com.mathworks.toolbox.distcomp.storage.fileblobs;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Pairs path allocation with blob creation and deletion. Every directory slot taken in getFilePath
 * is returned to the FilePathAllocator when its blob is deleted or path creation fails.
 */
public class BlobFileAllocator {
    private File fRootDirectory;
    private FilePathAllocator fFilePathAllocator;
    private BlobFileFactory fBlobFileFactory;

    /**
     * Creates a {@code BlobFileAllocator} for a location on disk.
     * 
     * @param rootDirectory root of location to allocate files
     * @param filePathAllocator path allocator used to obtain unused paths relative to the root
     * directory
     */
    public BlobFileAllocator(File rootDirectory, FilePathAllocator filePathAllocator, BlobFileFactory blobFileFactory) {
        fRootDirectory = rootDirectory;
        fFilePathAllocator = filePathAllocator;
        fBlobFileFactory = blobFileFactory;
    }

    /**
     * Allocate a file of the specified name, creating the blob file
     * @param fileName
     * @return the new blob file
     */
    public BlobFile create(String fileName) throws BlobFileException {
        File filePath = getFilePath(fileName);
        return fBlobFileFactory.createBlobFile(filePath);
    }

    public BlobFile copy(BlobFile blobFile, String copyFileName) throws BlobFileException {
        File filePath = getFilePath(copyFileName);
        try {
            return blobFile.copy(filePath);
        } catch (IOException e) {
            FileUtils.deleteQuietly(filePath);
            fFilePathAllocator.freeFilePath(getDirectoryRelativeToRoot(filePath.getParentFile()));
            throw new BlobFileException("Unable to copy blob file", e);
        }
    }

    /**
     * Retrieve a path for a new file in the blob store
     * 
     * The path is allocated using a {@link FilePathAllocator} and then this path and
     * the fileName is used to generate a path that can be used to create the blob file
     * @param fileName
     * @return the path for the file
     * @throws BlobFileException 
     */
    private File getFilePath(String fileName) throws BlobFileException {
        // A directory slot is taken before the file path is built, and it is freed again if
        // creating the directory throws IOException.
        File allocatedPath = fFilePathAllocator.allocateFilePath();
        try {
            File newPathDir = new File(fRootDirectory, allocatedPath.getPath());
            File newPath = new File(newPathDir, fileName);
            // Serialised on this allocator so that concurrent allocations do not race while
            // creating the same directory.
            synchronized (this) {
                FileUtils.forceMkdir(newPathDir);
            }
            // This is a BlobFileException, not an IOException, so the allocated slot is freed here
            // rather than by the catch below.
            if (newPath.exists()) {
                fFilePathAllocator.freeFilePath(allocatedPath);
                throw new BlobFileException(String.format("File: %s already exists.", fileName));
            }
            return newPath;
        } catch (IOException e) {
            fFilePathAllocator.freeFilePath(allocatedPath);
            throw new BlobFileException("Error trying to create new file", e);
        }
    }

    /**
     * Deletes the file representing {@code blobFile}.
     * 
     * @param blobFile the file to delete
     */
    public boolean delete(BlobFile blobFile) throws BlobFileException {
        boolean deleted = true;
        if (blobFile.exists()) {
            // The slot is freed only when a file was actually deleted. A blob with no file on disk
            // returns true and frees nothing.
            deleted = blobFile.delete();
            if (deleted) {
                File currentDir = blobFile.getParentFile();
                File parent = getDirectoryRelativeToRoot(currentDir);
                fFilePathAllocator.freeFilePath(parent);
            }
        }
        return deleted;
    }

    /**
     * Work out the path of the directory relative to the root filestore
     * @param dir
     * @return the directory relative the to the fRootDirectory
     */
    private File getDirectoryRelativeToRoot(File dir) {
        // Example: root /store and directory /store/3/7 give the relative path 3/7, which is the
        // form the allocator handed out.
        return new File(fRootDirectory.toURI().relativize(dir.toURI()).getPath());
    }
}
