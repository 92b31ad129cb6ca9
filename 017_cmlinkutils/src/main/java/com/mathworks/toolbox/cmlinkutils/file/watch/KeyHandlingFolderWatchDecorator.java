/*
 * Forwards every KeyHandlingFolderWatch call unchanged to a wrapped watch. Subclasses override
 * only the calls they need to change, as the handles made by PooledFileWatcherProvider do with
 * stop and add.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

import java.io.IOException;
import java.nio.file.WatchKey;

public class KeyHandlingFolderWatchDecorator implements KeyHandlingFolderWatch {
    private final KeyHandlingFolderWatch fDelegate;

    public KeyHandlingFolderWatchDecorator(KeyHandlingFolderWatch delegate) {
        fDelegate = delegate;
    }

    @Override
    public void handle(WatchKey key) throws IOException {
        fDelegate.handle(key);
    }

    @Override
    public boolean hasKey(WatchKey key) {
        return fDelegate.hasKey(key);
    }

    @Override
    public void enable() {
        fDelegate.enable();
    }

    @Override
    public void disable() {
        fDelegate.disable();
    }

    @Override
    public void stop() throws IOException {
        fDelegate.stop();
    }

    @Override
    public void add(Listener someListener) {
        fDelegate.add(someListener);
    }

    @Override
    public void remove(Listener someListener) {
        fDelegate.remove(someListener);
    }
}
