package com.mathworks.toolbox.distcomp.storage.fileblobs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;

/**
 * This class maintains a pool of RandomAccessFiles. Any caller of this
 * object must return the RandomAccessFile in a call. This is the only
 * way that the pool can maintain a count.
 * 
 */
public class RandomAccessFilePool {

    /*
     * The number of open file handles may not exceed the number of permits
     * given in the constructor. As soon as the permits run out, callers of
     * getFile wait until an existing RandomAccessFile is returned and its
     * handle is closed.
     */
    private Semaphore fFileHandles;

    /**
     * Create a new pooling system for RandomAccessFiles.
     * 
     * @param numFileHandles - The maximum number of RandomAccessFiles to have
     * open at any one time
     */
    public RandomAccessFilePool(int numFileHandles) {
        // The semaphore is fair, so waiting callers get handles in arrival order. With zero
        // permits, every getFile waits until some file is returned.
        fFileHandles = new Semaphore(numFileHandles, true);
    }

    /**
     * Get a RandomAccessFile with the intent of writing. If the permits run out
     * then wait until a file handle is returned.
     * @param file - The file being read/written
     * @return A RandomAccessFile open for reading/writing
     * @throws RandomAccessFilePoolException 
     */
    public RandomAccessFile getFile(File file) throws RandomAccessFilePoolException {
        // Waits for a permit without reacting to interrupts.
        fFileHandles.acquireUninterruptibly();
        try {
            // Mode "rw" creates the file if it does not exist.
            return new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException fne) {
            /* Soemthing went wrong - return the handle */
            fFileHandles.release();
            // The permit is given back before throwing, so a failed open does not shrink the pool.
            throw new RandomAccessFilePoolException("Unable to create a new " + 
                                                    "RandomAccessFile", fne);
        }
    }
    
    /**
     * Return a file handle back to the pool. This file handle will be closed 
     * and a new one created any time a file is needed.
     * 
     * @param file 
     */
    public void returnFile(RandomAccessFile file) {
        /* Close the stream on this file */
        closeRandomAccessFile(file);
        // The permit is released even if close failed. Returning a file that did not come from
        // getFile raises the permit count above the limit.
        fFileHandles.release();
    }
    
    /**
     * Close the RandomAccessFile cleanly without throwing any IOExceptions.
     * 
     * @param raf
     */
    private void closeRandomAccessFile(RandomAccessFile raf) {
        try {
            raf.close();
        } catch (IOException ioe) {
            Log.LOGGER.warning("Failed to close random access file: " 
                               + ioe.getMessage());
        }
    }
}
