package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;

/**
 * RandomAccessFilePool provides a pool of files opened for random access.
 */

public class RandomAccessFilePool {

    private Semaphore fFileHandles;

    /**
     * @param maxFileHandles the maximum number of files handed out at once
     */

    public RandomAccessFilePool(int maxFileHandles) {
        // Fair mode hands permits out in arrival order, so no waiting caller is starved. At most
        // maxFileHandles files are open through this pool at once.
        fFileHandles = new Semaphore(maxFileHandles, true);
    }

    /**
     * Get a file.
     * <p/>
     * Blocks until a file handle is available.
     * 
     * @param file
     * @return
     */

    public RandomAccessFile getFile(File file) throws RandomAccessFilePoolException {
        // An interrupt does not end this wait. The caller blocks until returnFile or a failed open
        // gives a permit back.
        fFileHandles.acquireUninterruptibly();
        try {
            // Limit how many of these get handed out. We cannot be sure how
            // many MJS threads might be requesting files for either reading or
            // writing.
            return new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException createError) {
            /* If the open failed then return the permit */
            fFileHandles.release();
            // The permit has already been released by this point, so a failed open never uses up
            // the pool's capacity.
            throw new CreateRandomAccessFileException(createError, file.toString());
        }
    }

    private static final class CreateRandomAccessFileException extends RandomAccessFilePoolException {

        CreateRandomAccessFileException(FileNotFoundException createError, String path) {
            super(BlobFileErrorCode.CreateRandomAccessFileError, createError, path);
        }
    }

    /**
     * Return a file to the pool, closing it.
     * <p/>
     * Failure to return files will effectively disable the MJS as every request
     * for a blob for the rest of its lifetime will block indefinitely and tie
     * up a thread in the worker thread pool.
     * 
     * @param file
     */

    public void returnFile(RandomAccessFile file) {
        // The file is closed before its permit is released, so the count of open files never
        // exceeds the permit count. A close failure is only logged, and the permit is still
        // returned.
        closeRandomAccessFile(file);
        // Call this exactly once for each successful getFile. Any extra call adds a permit and
        // lifts the limit above maxFileHandles.
        fFileHandles.release();
    }

    private void closeRandomAccessFile(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException close) {
            Log.LOGGER.warning("Failed to close random access file: " + close.getMessage());
        }
    }
}
