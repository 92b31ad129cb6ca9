/*
 * Caches file-system answers by absolute path: existence, directory checks, child listings and
 * explorer entries. Single paths are dropped when the file-system notifier reports a create, move,
 * delete or change. The first exists or isDirectory call also arms a one-shot timer that wipes all
 * four maps after sDelayInMilliseconds, and the next call after that wipe arms the timer again.
 * The maps are concurrent, so lookups and the timer's clear can run on different threads.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class FileStatusCache {
    private final Map<String, Boolean> fExists;
    private final Map<String, Boolean> fIsDirectory;
    private final Map<String, File[]> fChildFiles;
    private final Map<String, FileSystemEntry> fFileSystemEntryMap;
    /**
     * Set when a timed clear is pending and reset by the timer thread after it clears the maps;
     * volatile so callers see that reset.
     */
    private volatile boolean fClearJobSubmitted = false;
    /**
     * Delay before the full clear; it is read when the timer is scheduled, so a change affects
     * only jobs armed afterwards.
     */
    public static volatile long sDelayInMilliseconds = 500L;
    private final FileSystem fRealFileSystem = RealFileSystem.getInstance();
    private final FileSystemListener fListener;

    public FileStatusCache() {
        this.fExists = new ConcurrentHashMap<>();
        this.fIsDirectory = new ConcurrentHashMap<>();
        this.fChildFiles = new ConcurrentHashMap<>();
        this.fFileSystemEntryMap = new ConcurrentHashMap<>();
        this.fListener = new FileStatusCache.CacheFileSystemListener();
        this.subscribeToMATLABFileEvents();
    }

    private void subscribeToMATLABFileEvents() {
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(this.fListener);
    }

    /**
     * Does not arm the timed clear, so a cached entry lasts until a file event or some other clear
     * removes it. An IOException from the real file system propagates, and nothing is cached in
     * that case.
     */
    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        File file = location.toFile();
        FileSystemEntry entry = this.fFileSystemEntryMap.get(file.getAbsolutePath());
        if (entry == null) {
            entry = this.fRealFileSystem.getEntry(location);
            this.fFileSystemEntryMap.put(file.getAbsolutePath(), entry);
        }

        return entry;
    }

    public void clearAll() {
        this.fExists.clear();
        this.fIsDirectory.clear();
        this.fChildFiles.clear();
        this.fFileSystemEntryMap.clear();
    }

    public void clear(File file) {
        this.fExists.remove(file.getAbsolutePath());
        this.fIsDirectory.remove(file.getAbsolutePath());
        this.fChildFiles.remove(file.getAbsolutePath());
        this.fFileSystemEntryMap.remove(file.getAbsolutePath());
    }

    public void clear(Collection<File> files) {
        for (File file : files) {
            this.clear(file);
        }

    }

    /**
     * A null listing, which File.listFiles returns for a non-directory or on an I/O error, is
     * returned but not cached, so the disk is asked again next time. This method does not arm the
     * timed clear.
     */
    public File[] listFiles(File file) {
        String absolutePath = file.getAbsolutePath();
        File[] files;
        if (this.fChildFiles.containsKey(absolutePath)) {
            files = this.fChildFiles.get(absolutePath);
        } else {
            files = file.listFiles();
            if (files != null) {
                this.fChildFiles.put(file.getAbsolutePath(), files);
            }
        }

        return files;
    }

    /**
     * Counts a file as existing only if its canonical path equals its absolute path. For example,
     * /a/b/../c can exist on disk yet gives false, because its canonical form is /a/c. A failure
     * to canonicalize counts as false, and either result is cached.
     */
    public boolean exists(File file) {
        Boolean result = this.fExists.get(file.getAbsolutePath());
        if (result == null) {
            try {
                result = file.exists() && file.getCanonicalPath().equals(file.getAbsolutePath());
            } catch (IOException e) {
                result = false;
            }

            this.fExists.put(file.getAbsolutePath(), result);
        }

        this.submitClearCacheJobIfNecessary();
        return result;
    }

    public boolean isDirectory(File file) {
        Boolean result = this.fIsDirectory.get(file.getAbsolutePath());
        if (result == null) {
            result = file.isDirectory();
            this.fIsDirectory.put(file.getAbsolutePath(), result);
        }

        this.submitClearCacheJobIfNecessary();
        return result;
    }

    private void submitClearCacheJobIfNecessary() {
        if (!this.fClearJobSubmitted) {
            this.fClearJobSubmitted = true;
            // The timer thread is a daemon and is cancelled after its single run, so each armed
            // clear uses and ends its own thread.
            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    final Timer timer = new Timer("FileStatusCache", true);
                    timer.schedule(new TimerTask() {
                        public void run() {
                            FileStatusCache.this.clearAll();
                            FileStatusCache.this.fClearJobSubmitted = false;
                            timer.cancel();
                        }
                    }, FileStatusCache.sDelayInMilliseconds);
                }
            });
        }
    }

    /**
     * Each event clears only the exact path it names, both paths for a move; a parent's cached
     * child listing stays until a later clear.
     */
    private class CacheFileSystemListener implements FileSystemListener {
        private CacheFileSystemListener() {
        }

        public void fileCreated(File file) {
            FileStatusCache.this.clear(file);
        }

        public void fileMoved(File fromFile, File toFile) {
            FileStatusCache.this.clear(fromFile);
            FileStatusCache.this.clear(toFile);
        }

        public void fileDeleted(File file) {
            FileStatusCache.this.clear(file);
        }

        public void fileChanged(File file) {
            FileStatusCache.this.clear(file);
        }
    }
}
