/*
 * Shares one BasicKeyHandlingFolderWatch among many handles for the same folder. Each handle from
 * provideNew is recorded under a fresh UUID. Its stop removes that record and detaches only the
 * listeners added through that handle. When the last record goes, processRemoval runs, the
 * provider is marked closed, and the shared watch's keys are cancelled.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.util.collections.CopyOnWriteList;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.HashSet;

public abstract class PooledFileWatcherProvider {
    private volatile boolean fIsClosed = false;
    private final BasicKeyHandlingFolderWatch fFileWatcher;
    /**
     * This set is changed only inside the synchronized provideNew and removeReferenceTo, which
     * keeps adds and removes from racing each other.
     */
    private final Collection<String> fRegisteredEntries = new HashSet<String>();

    public PooledFileWatcherProvider(WatchService watchService, Path watchedPath) throws IOException {
        fFileWatcher = new BasicKeyHandlingFolderWatch(watchService, watchedPath);
    }

    public KeyHandlingFolderWatch getDelegateWatcher() {
        return fFileWatcher;
    }

    public synchronized boolean isClosed() {
        return fIsClosed;
    }

    public synchronized KeyHandlingFolderWatch provideNew() {
        final String uuid = UUIDGenerator.generateUUID();
        fRegisteredEntries.add(uuid);
        // Only stop and add are overridden here. enable and disable go straight to the shared
        // watch's counter, so disabling through one handle silences the listeners of every handle.
        return new KeyHandlingFolderWatchDecorator(fFileWatcher) {
            /**
             * File change listeners controlled by the Provider:
             */
            private Collection<Listener> fListeners = new CopyOnWriteList<Listener>();

            @Override
            public void stop() throws IOException {
                // A second stop on the same handle finds the UUID already gone, so it cannot close
                // the provider twice.
                removeReferenceTo(uuid);
                for (Listener listener : fListeners) {
                    super.remove(listener);
                }
            }

            @Override
            public void add(Listener someListener) {
                super.add(someListener);
                fListeners.add(someListener);
            }
        };
    }

    private synchronized void removeReferenceTo(String uuid) {
        // With handles A and B, stopping A leaves {B} and nothing else happens. Stopping B then
        // empties the set, which runs processRemoval, marks the provider closed and cancels the
        // shared watch's keys.
        if (fRegisteredEntries.remove(uuid) && fRegisteredEntries.isEmpty()) {
            processRemoval();
            fIsClosed = true;
            fFileWatcher.stop();
        }
    }

    protected abstract void processRemoval();

    public int countEntries() {
        return fRegisteredEntries.size();
    }
}
