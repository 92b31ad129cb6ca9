/*
 * Adds change notification on top of BatchJobManagerDecorator. After a run, a command change or
 * any file-list change has been passed to the delegate, each listener registered here is told.
 * Listeners are also handed to the delegate, so they hear the delegate's own events as well.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManagerListener;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BatchJobManager that provides event notification on operations that modify
 * state.
 *
 */
public class EventBroadcastingBatchJobManager extends BatchJobManagerDecorator {

    /** List of listeners registered to listen for events */
    private final Collection<BatchJobManagerListener> fListeners;


    /**
     * @param delegate - The management object that modified methods call
     */
    public EventBroadcastingBatchJobManager(BatchJobManager delegate) {
        super(delegate);
        // A copy-on-write list, so firing iterates a snapshot and a listener may add or remove
        // listeners during a callback.
        fListeners = new CopyOnWriteArrayList<BatchJobManagerListener>();
    }


    @Override
    public void run() throws ProjectException {
        super.run();
        // Fired only when run returns normally; if the delegate throws, no resultsUpdated event is
        // sent.
        fireResultsUpdated();
    }


    @Override
    public void setCommand(String command) {
        super.setCommand(command);
        for (BatchJobManagerListener listener : fListeners) {
            listener.commandUpdated();
        }
    }


    @Override
    public void addFiles(Collection<File> fList) {
        super.addFiles(fList);
        fireFileListUpdated();
    }


    @Override
    public void removeFiles(Collection<File> fList) {
        super.removeFiles(fList);
        fireFileListUpdated();
    }


    @Override
    public void setFiles(Collection<File> fList) {
        super.setFiles(fList);
        fireFileListUpdated();
    }


    @Override
    public void addListener(BatchJobManagerListener listener) {
        // Added both here and to the delegate. The list allows duplicates, so a listener added
        // twice is notified twice by this class.
        fListeners.add(listener);
        super.addListener(listener);
    }


    @Override
    public void removeListener(BatchJobManagerListener listener) {
        fListeners.remove(listener);
        super.removeListener(listener);
    }


    private void fireFileListUpdated() {
        for (BatchJobManagerListener listener : fListeners) {
            listener.fileListUpdated();
        }
    }


    private void fireResultsUpdated() {
        for (BatchJobManagerListener listener : fListeners) {
            listener.resultsUpdated();
        }
    }
}
