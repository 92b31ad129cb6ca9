/*
 * Sends pre-write and post-write notifications to registered FileChangeRequestListener objects,
 * passing the files that will be written, added and removed. Each listener goes into one of two
 * sets, chosen by its isHighPriority answer when it is added. Every dispatch calls all
 * high-priority listeners before any normal ones. Both sets are copy-on-write, so a listener added
 * or removed during a dispatch does not disturb that pass.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.FileChangeRequestListener;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileChangeRequestDispatcher {
    private final Collection<FileChangeRequestListener> fFileChangeListeners = new CopyOnWriteArraySet<>();
    private final Collection<FileChangeRequestListener> fHighPriorityFileChangeListeners = new CopyOnWriteArraySet<>();

    public FileChangeRequestDispatcher() {
    }

    /**
     * Adding the same listener twice has no effect, because the set keeps one copy and the
     * listener is notified once per dispatch.
     */
    public void add(FileChangeRequestListener listener) {
        if (listener.isHighPriority()) {
            this.fHighPriorityFileChangeListeners.add(listener);
        } else {
            this.fFileChangeListeners.add(listener);
        }
    }

    /**
     * Selects the set by asking isHighPriority again, so a listener must give the same answer here
     * as it gave when it was added, or it stays registered.
     */
    public void remove(FileChangeRequestListener listener) {
        if (listener.isHighPriority()) {
            this.fHighPriorityFileChangeListeners.remove(listener);
        } else {
            this.fFileChangeListeners.remove(listener);
        }
    }

    public void dispatchPreWriteMessage(final Collection<File> filesToWrite, final Collection<File> filesToAdd, final Collection<File> filesToRemove) throws ProjectException {
        dispatch(new ListenerAction() {
            public void run(FileChangeRequestListener listener) throws ProjectException {
                listener.preWriteHook(filesToWrite, filesToAdd, filesToRemove);
            }
        });
    }

    public void dispatchPostWriteMessage(final Collection<File> filesToWrite, final Collection<File> filesToAdd, final Collection<File> filesToRemove) throws ProjectException {
        dispatch(new ListenerAction() {
            public void run(FileChangeRequestListener listener) throws ProjectException {
                listener.postWriteHook(filesToWrite, filesToAdd, filesToRemove);
            }
        });
    }

    /**
     * A ProjectException from any listener stops the dispatch at once and reaches the caller. If a
     * high-priority listener throws, no normal-priority listener is called.
     */
    private void dispatch(ListenerAction action) throws ProjectException {
        for (FileChangeRequestListener listener : this.fHighPriorityFileChangeListeners) {
            action.run(listener);
        }

        for (FileChangeRequestListener listener : this.fFileChangeListeners) {
            action.run(listener);
        }

    }

    private interface ListenerAction {
        void run(FileChangeRequestListener listener) throws ProjectException;
    }
}
