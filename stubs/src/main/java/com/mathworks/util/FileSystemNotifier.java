package com.mathworks.util;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's file-system notifier: project code tells it of files that it has
 * created, changed or moved, and it hands each notice on to the listeners added to it (the host's
 * file views, caches of file states). Called members only.
 */
public class FileSystemNotifier {
    private final Collection<FileSystemListener> fListeners = new CopyOnWriteArrayList<>();

    public void addFileSystemListener(FileSystemListener listener) {
        fListeners.add(listener);
    }

    public void removeFileSystemListener(FileSystemListener listener) {
        fListeners.remove(listener);
    }

    public void created(File file) {
        for (FileSystemListener listener : fListeners) {
            listener.fileCreated(file);
        }
    }

    public void changed(File file) {
        for (FileSystemListener listener : fListeners) {
            listener.fileChanged(file);
        }
    }

    public void moved(File from, File to) {
        for (FileSystemListener listener : fListeners) {
            listener.fileMoved(from, to);
        }
    }
}
