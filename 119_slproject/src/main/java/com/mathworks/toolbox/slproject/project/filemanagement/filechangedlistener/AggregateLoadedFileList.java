/*
 * Merges the open files reported by the MATLAB editor, the Live Editor and any OSGi-provided lists
 * into one cached, deduplicated collection, and notifies listeners when it changes. start()
 * refreshes at once and, on the first open request, schedules a refresh every five seconds. Each
 * returned Polling handle gives its request back when closed, and the last close cancels the task.
 * getLoadedFiles() only reads the cache, so it keeps its last value while nothing polls unless
 * refresh() is called.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiLoadedFileListProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.CollectionUtils;

public class AggregateLoadedFileList implements CachedLoadedFileList {

    private static final long UPDATE_DELAY = 5L;
    private static final TimeUnit UPDATE_UNIT = TimeUnit.SECONDS;

    private final Collection<LoadedFileList> fFileLists = new CopyOnWriteArrayList<LoadedFileList>();
    private final Collection<FileListUpdatedListener> fFileListUpdatedListeners =
            new CopyOnWriteArrayList<FileListUpdatedListener>();
    private final AtomicReference<Collection<LoadedFile>> fLoadedFiles = new AtomicReference<Collection<LoadedFile>>();
    /**
     * Count of Polling handles not yet closed; changed only while synchronized on this object,
     * together with fCurrentTask.
     */
    private final AtomicInteger fOpenRequests = new AtomicInteger(0);
    private final AtomicReference<ScheduledFuture<?>> fCurrentTask =
            new AtomicReference<ScheduledFuture<?>>(null);
    private final ScheduledExecutorService fExecutor;

    public AggregateLoadedFileList() {
        fExecutor = createExecutor();
        fFileLists.add(new MatlabEditorFileList());
        fFileLists.add(new LiveEditorFileList());
        fFileLists.addAll(OsgiLoadedFileListProvider.getInstance().provide());
        // Starts empty, so a first refresh that finds any file counts as a change and notifies
        // listeners.
        fLoadedFiles.set(Collections.<LoadedFile>emptyList());
    }

    @Override
    public Polling start() {
        // Refreshing before scheduling makes the cache current as soon as start returns, not after
        // the first five-second delay.
        refresh();
        synchronized (fOpenRequests) {
            // Only the 0-to-1 step schedules a task: two start calls give counts 1 and 2 but one
            // task, and closing both brings it back to 0 and cancels it.
            if (fOpenRequests.getAndIncrement() == 0) {
                ScheduledFuture<?> task = fExecutor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, UPDATE_DELAY, UPDATE_DELAY, UPDATE_UNIT);
                fCurrentTask.set(task);
            }
        }

        return new Polling() {

            private final AtomicBoolean fStopped = new AtomicBoolean(false);

            @Override
            public void close() {
                // getAndSet makes close idempotent, so a handle closed twice decrements the shared
                // count once.
                if (!fStopped.getAndSet(true)) {
                    stop();
                }
            }
        };
    }

    private void stop() {
        synchronized (fOpenRequests) {
            if (fOpenRequests.decrementAndGet() == 0) {
                // cancel(false) lets a refresh already running finish; clearing the reference
                // leaves it empty for the next start.
                fCurrentTask.getAndSet(null).cancel(false);
            }
        }
    }

    @Override
    public void addListener(FileListUpdatedListener listener) {
        fFileListUpdatedListeners.add(listener);
    }

    @Override
    public void removeListener(FileListUpdatedListener listener) {
        fFileListUpdatedListeners.remove(listener);
    }

    @Override
    public Collection<LoadedFile> getLoadedFiles() {
        return fLoadedFiles.get();
    }

    @Override
    public Collection<LoadedFile> refresh() {
        Collection<LoadedFile> loadedFiles = new HashSet<LoadedFile>();
        for (LoadedFileList list : fFileLists) {
            loadedFiles.addAll(list.getLoadedFiles());
        }

        Collection<LoadedFile> files = Collections.unmodifiableCollection(loadedFiles);
        // isEqualCollection ignores order, so listeners hear only when the files differ from the
        // cached ones; they run on the calling thread, which may be the executor's.
        if (!CollectionUtils.isEqualCollection(fLoadedFiles.getAndSet(files), files)) {
            broadcastFileListUpdated();
        }

        return files;
    }

    private void broadcastFileListUpdated() {
        for (FileListUpdatedListener listener : fFileListUpdatedListeners) {
            listener.fileListUpdated();
        }
    }

    private static ScheduledExecutorService createExecutor() {
        final ScheduledExecutorService executor = Executors.newScheduledThreadPool(0);
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    executor.shutdown();
                }
            });
        }
        return executor;
    }
}
