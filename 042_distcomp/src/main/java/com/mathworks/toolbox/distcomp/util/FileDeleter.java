package com.mathworks.toolbox.distcomp.util;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <code>FileDeleter</code> provides an asynchronous file-deletion mechanism.
 */
public final class FileDeleter implements Runnable {

    // Singleton lifecycle.
    private static FileDeleter sInstance = null;
    
    // Wait at least 10 seconds before the first attempt to delete files.
    private static long sTimeout = 10000L;
	
	/**
     * Attempt to delete a file or directory immediately and, failing that,
     * after a timeout period.
     *
     * @param file to be removed.
     * @return true if the file no longer exists or was deleted immediately.
     */
    
	 public static boolean deleteFile(File file) {
        
	    //If it does not exist, we can declare success
		if (!file.exists()) {
            // A missing file counts as success and is never queued.
            return true;
        }
        
		final boolean deleted = recursiveDelete(file);
        if (!deleted) {
            // On failure the file is queued for a later retry, but the caller still gets false.
            getInstance().deleteFileLater(file);
        }

		return deleted;
    }
    
    
    /**
     * Obtain the singleton instance of the <code>FileDeleter</code>.
     *
     * <p>We use the singleton pattern to reduce the number of times that the 
     * {@link FileDeleter#run() run()} method is invoked to delete files, since
     * the method itself calls {@link Thread#sleep(long) sleep()}.</p>
     *
     * @return instance, never <code>null</code>.
     */
    public static synchronized FileDeleter getInstance() {
        if (sInstance == null) {
            sInstance = new FileDeleter();
        }
        return sInstance;
    }
    
    
    /**
     * Set the delay before the deletion thread retries deleting files.
     *
     * @param millis The delay in milliseconds.
     */
    public static void setThreadTimeout(long millis) {
        // Read when a deletion thread starts its sleep. A thread that is already sleeping keeps
        // the old delay.
        FileDeleter.sTimeout = millis;
    }
    
    
    // Ensure that the list is thread- and memory-safe.
    // We lock against the FileDeleter object.
    private Queue<File> fQueue = new ConcurrentLinkedQueue<File>();
    private Thread fDeletionThread;

    /*
	 * Add a file to the currently pending deletion list.
	 */
    public synchronized void deleteFileLater(File file) {
        // ConcurrentLinkedQueue rejects null with a NullPointerException.
        assert (file != null) : "Can't have null files added to a ConcurrentLinkedQueue";
        
        fQueue.add(file);
        // Called under this object's lock, so at most one deletion thread is started at a time.
        ensureDeletionThreadExists();
    }
    
    
    /*
     * Starts the deletion thread if it isn't already running.
     */
    private void ensureDeletionThreadExists() {
        // Callers must hold this object's lock.
        if (fDeletionThread == null) {
            fDeletionThread = new Thread(this);
            fDeletionThread.start();
        }
    }
    
    /*
     * Returns whether the deletion thread exists. 
     */
    public synchronized boolean isThreadActive() {
        return (fDeletionThread != null);
    }
    
    /*
     * Returns the list of files and folders that this object will try to delete when the thread
     * next wakes up.
     */
    public File[] getCurrentDeletionList() {
    	// A snapshot taken without the lock. The queue iterator is weakly consistent, so
    	// concurrent additions may or may not appear.
    	return fQueue.toArray(new File[0]);
    }

    /*
     * Waits for the timeout, then retries deleting every queued file or directory.
     */
    public void run() {
        try {
            // Delay before attempting to purge file list.
            Thread.sleep(sTimeout);

            // Try each queued file once; those that still can't be deleted stay queued.
            for (Iterator<File> i = fQueue.iterator(); i.hasNext(); ) {
                final File file = i.next();

                try {
                    // Does this file really exist?
                    if (file.exists()) {
                        final boolean result = recursiveDelete(file);

                        // Attempt to delete this file. If this returns false,
                        // then we still care about it, so iterate
                        // over to the next item.
                        if (!result) {
                            continue;
                        }
                    }
                    // Removes files that were deleted and files that no longer exist.
                    i.remove();
                }
                catch(SecurityException e) {
                    // A file the security manager forbids touching is dropped and never retried.
                    i.remove();
                }
            }

            synchronized (this) {
                if (fQueue.isEmpty()) {
                    // Each thread makes one pass and then ends. Files left in the queue wait until
                    // the next deleteFileLater starts a new thread.
                    fDeletionThread = null;
                }
            }
        } 
        catch(InterruptedException ignored) {
            // Interrupted: stop without retrying.
        } finally {
            synchronized(this) {
                // Clear the thread so that the next deleteFileLater starts a new one.
                fDeletionThread = null;
            }
        }
    }

    private static boolean recursiveDelete(File file) {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();

            // listFiles returns null on an I/O error. The directory delete is then tried directly.
            if (children == null) {
                return file.delete();       // <<== RETURN
            }

            for (File child : children) {
                // Stops at the first child that cannot be deleted, so later siblings are not
                // attempted on this pass.
                if (!recursiveDelete(child)) {
                    return false;           // <<== RETURN
                }
            }
        }
        
        //We can only declare success if *every* file and folder is deleted
        return file.delete();
    }
}
