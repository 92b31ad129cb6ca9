package com.mathworks.toolbox.distcomp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the UpdateChangeListeners of a view's data that an update started, finished or was canceled.
 */
public class UpdateChangeSupport {

    private final List<UpdateChangeListener> fListeners = new CopyOnWriteArrayList<UpdateChangeListener>();

    public void addUpdateChangeListener(UpdateChangeListener listener) {
        fListeners.add(listener);
    }

    public void fireUpdateStarted() {
        for (UpdateChangeListener listener : fListeners) {
            listener.updateStarted();
        }
    }

    public void fireUpdateFinished() {
        for (UpdateChangeListener listener : fListeners) {
            listener.updateFinished();
        }
    }

    public void fireUpdateCanceled() {
        for (UpdateChangeListener listener : fListeners) {
            listener.updateCanceled();
        }
    }
}
