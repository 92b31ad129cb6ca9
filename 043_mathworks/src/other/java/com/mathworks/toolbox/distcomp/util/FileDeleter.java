package com.mathworks.toolbox.distcomp.util;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple class which receives file objects through a method call and deletes
 * them on a background thread.
 */
public class FileDeleter implements Runnable
{

    //CONSTANTS 
    // The singleton instance, there's no need to create more than one.
    static FileDeleter sInstance = null;
    
    // By default, sleep for 10 seconds between trying to delete files
    static long sTimeout = 10*1000l;
    
    /**
     * Static function to get the singleton instance, always returns the same object.
     * @return FileDeleter singleton instance
     */
    public static FileDeleter getInstance()
    {
        if(sInstance == null)
            sInstance = new FileDeleter();
        return sInstance;
    }
    
    /**
     * Set the amount of time the thread should sleep between deletion attempts
     * MUST BE CALLED BEFORE ANY FILES ARE ADDED TO THE EXECUTE QUEUE
     */
    public static void setThreadTimeout(long aNewTimeout)
    {
        sTimeout = aNewTimeout;
    }
    
    /** 
     * A list containing all of the file objects to delete.  When they are deleted or determined to not exist anymore,
     * they are removed from the list
     */
    private List<File> fQueue = Collections.synchronizedList(new LinkedList<File>());
    
    /**
     * The background thread doing the deletion.
     */
    private Thread fDeletionThread; //initialized below
    
    public void deleteFileLater(final File aFileToDelete)
    {
        // The file is queued before the thread check. Either the running thread sees the file, or
        // it has already cleared fDeletionThread under the same lock and a new thread is started.
        fQueue.add(aFileToDelete);
        // ensure that a background deletion thread will pick up this file
        ensureDeletionThreadExists();
    }
    
    /**
     * This must be synchronized so it can not be accessed by two threads at the same time.
     * It is possible for a file to be added to the queue RIGHT BEFORE the deletion thread
     * would exit normally, if the respective synchronized methods are allowed to be called 
     * at the same time by the two threads.
     */
    private synchronized void ensureDeletionThreadExists()
    {
        // we ensure that there is ALWAYS a thread, we do not start one if one
        // already exists
        
        // immediately start a background deletion thread on the first file request
        if(fDeletionThread == null)
        {
            fDeletionThread = new Thread(this);
            fDeletionThread.start();
        }
    }
    
    /**
     * Simple method to tell if the background thread is active.
     */
    public synchronized boolean isThreadActive()
    {
        return (fDeletionThread != null);
    }
    
    /**
     * The function that runs to delete files in the background.  Each pass
     * tries to delete every queued file; files that could not be deleted are
     * retried on the next pass.  The thread exits once the queue is empty.
     */
    public void run()
    {
        // Each pass moves files out of fQueue, so callers can keep adding files while deletions
        // run.
        List<File> failureQueue = new LinkedList<File>();
        try
        {
            // The thread sleeps before every pass, so even the first file waits a full sTimeout
            // (10 seconds by default) before any delete attempt.
            while(true)
            {
                // wait some time before retrying failed deletions
                Thread.sleep(sTimeout);
            
                // queue file objects for deletion - copy to failure queue
                synchronized(fQueue)
                {
                    // Holding the list's own lock makes the copy and clear one step, so a file
                    // added between them is not lost.
                    failureQueue.addAll(fQueue);
                    fQueue.clear();
                }
                try
                {
                    for(Iterator<File> it = failureQueue.iterator();it.hasNext();)
                    {
                        File fileToDelete = it.next();
                        try 
                        {
                            // delete files if they exist - if non-existent or if deletes successfully, remove from list
                            if(recursiveDelete(fileToDelete) || !fileToDelete.exists())
                            {
                                // A file that no longer exists counts as done, so files deleted
                                // elsewhere leave the queue.
                                it.remove();
                            }
                        }
                        // remove from queue if we're not allowed to delete
                        catch(SecurityException e)
                        {
                            // A file the security manager forbids deleting is dropped for good
                            // instead of being retried every pass.
                            it.remove();
                        }
                    }
                }
                finally 
                {
                    // add any files left in the failure queue (dir not empty, delete failed) back into the queue
                    fQueue.addAll(failureQueue);
                    // Files that failed return to fQueue for the next pass. The finally block also
                    // restores them if the loop throws.
                    failureQueue.clear();
                }
                synchronized(this)
                {
                    // if the queue is empty and no more files have recently been added, then exit
                    if(fQueue.isEmpty())
                    {
                        // The field is cleared under the same lock as ensureDeletionThreadExists,
                        // so the next deleteFileLater starts a fresh thread.
                        fDeletionThread = null;
                        return;
                    }
                }
            }
        }
        catch (InterruptedException iExp)
        {
            synchronized(this)
            {
                // An interrupt ends the thread and leaves remaining files queued until the next
                // deleteFileLater starts a new thread.
                fDeletionThread = null;
            }
        }
        // if there was an exception, we must set the field to null so an attempted
        // add of a new delete file does not cause problems wherein a new thread
        // would not be started
        catch (Throwable t)
        {
            synchronized(this)
            {
                fDeletionThread = null;
            }
            throw t;
        }
    }
    
    /**
     * Private method for deleting a file. If it is a directory, make sure to delete the contents 
     * of that directory recursively
     */
    private boolean recursiveDelete(File aFileToDelete)
    {
        if(aFileToDelete.isDirectory())
        {
            // If listFiles returns null, the directory delete itself is still attempted.
            File[] filesInDirectory = aFileToDelete.listFiles();
            if(filesInDirectory != null)
            {
                // recursively remove the contents of the one directory
                //   and each of its children
                for(File file : filesInDirectory)
                {
                    // Deletion stops at the first child that cannot be deleted. The directory then
                    // remains and is retried as a whole on a later pass.
                    if(!recursiveDelete(file)) return false;
                }
            }
        }
        // after all the deletion in the directory, we can finally try to delete the file
        // base case - delete file if not a directory
        return aFileToDelete.delete();
    }
}
