package com.mathworks.toolbox.parallel.pctutil.io;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FileDeleter {

    private static FileDeleter sInstance = null;
    
    /* public interface */
    public static boolean deleteFile(File f) {
        // A missing file counts as deleted and is never queued.
        if (!f.exists()) {
            return true;
        }
        
        // After a failed first attempt the root path is queued for retry. This call still returns
        // false even if a later retry succeeds.
        final boolean allDeleted = recursiveDelete(f);
        
        if (!allDeleted) {
            getInstance().deleteFileLater(f);
        }
        
        return allDeleted;
    }
    
    /**
     * The instance is created lazily under the class lock, on the first failed delete or status
     * call.
     */
    private static synchronized FileDeleter getInstance() {
        if (sInstance == null) {
            sInstance = new FileDeleter();
        }
        return sInstance;
    }
    
    /* private interface */
    private FileDeleter() {
        
        // Core size 0 means a thread is created only when a retry is scheduled.
        fExecutor = new ScheduledThreadPoolExecutor(0, NamedThreadFactory.createDaemonThreadFactory("FileDeleter", Log.LOG));
        fFiles = new LinkedBlockingDeque<File>();
        
        // Keep-alive is ten times the delay at construction, 100 s for the 10000 ms default. Later
        // setThreadTimeout calls leave it unchanged.
        fExecutor.setKeepAliveTime(getDelayBetweenAttempts() * 10, TimeUnit.MILLISECONDS);
        
        /* Let the core thread time out (core size is 0), so that an idle
         * deleter does not keep a thread alive.
         */
        fExecutor.allowCoreThreadTimeOut(true);
    }
    
    private synchronized long getDelayBetweenAttempts() {
        return fDelayBetweenAttempts;
    }
    
    // ******************* MEMBERS *******************
    
    // Thread safe; created together with the lazily constructed instance
    private final ScheduledThreadPoolExecutor fExecutor;
    
    // All accesses made through BlockingDeque should be thread safe
    private final BlockingDeque<File> fFiles;
    
    // guarded by this
    private long fDelayBetweenAttempts = 10000L;
    
    /**
     * Creates the instance if needed. Only retries scheduled afterwards use the new delay.
     */
    public static void setThreadTimeout(long delay) {
        final FileDeleter instance = getInstance();
        synchronized(instance) {
            instance.fDelayBetweenAttempts = delay;
        }
    }
    
    private void deleteFileLater(File f) {
        assert f != null : "file must not be null";
        
        // Each failed call schedules its own pass. Passes share the deque, so one pass may clear
        // files queued by another.
        fFiles.add(f);
        
        DeleteFiles runnable = new DeleteFiles();
        fExecutor.schedule(runnable, getDelayBetweenAttempts(), TimeUnit.MILLISECONDS);
    }
    
    private final class DeleteFiles implements Runnable {
        @Override
        public void run() {
            // the deque's iterator is weakly consistent, so files may be added while iterating
            Iterator<File> itFiles = fFiles.iterator();
            while (itFiles.hasNext()) {
                File f = itFiles.next();
                try {
                    // Files that vanished in the meantime are dropped along with those now
                    // deleted.
                    if (!f.exists() || recursiveDelete(f)) {
                        itFiles.remove();
                    }
                } catch(SecurityException exception) {
                    // ignore the file, it can't be deleted
                    itFiles.remove();
                }
            }
            
            // Reschedules until the deque is empty, so an undeletable file is retried after every
            // delay.
            if (!fFiles.isEmpty()) {
                DeleteFiles runnable = new DeleteFiles();
                fExecutor.schedule(runnable, getDelayBetweenAttempts(), TimeUnit.MILLISECONDS);
            }
        }
    }
    
    public static boolean isThreadActive() {
        return getInstance().fExecutor.getActiveCount() > 0;
    }
    
    public static File[] getCurrentDeletionList() {
        // Returns a snapshot. Files may be added or removed right after.
        return getInstance().fFiles.toArray(new File[getInstance().fFiles.size()]);
    }
    
    /**
     * Recursively delete all files in a folder.
     * If a file fails to delete, this function immediately terminates.
     */
    private static boolean recursiveDelete(File file) {
        
        // Children go first because File.delete fails on a non-empty directory. If listFiles
        // returns null, the directory delete is still tried.
        if (file.isDirectory()) {
            File[] contents = file.listFiles();
            
            if (contents != null) {
                for (File child : contents) {
                    if (!recursiveDelete(child)) {
                        return false;
                    }
                }
            }
        }
        
        return file.delete();
    }
    
}
