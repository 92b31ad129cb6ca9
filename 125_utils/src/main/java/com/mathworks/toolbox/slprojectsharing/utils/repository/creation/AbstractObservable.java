/*
 * Holds the listener bookkeeping shared by the repository creation classes. Subclasses report
 * progress through postStatusUpdate, which passes the text to each registered listener. They can
 * also copy their listeners onto another Observable.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public abstract class AbstractObservable implements Observable {

    private final Collection<Listener> fListeners = new CopyOnWriteList();

    @Override
    public void addListener(final Listener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(final Listener listener) {
        fListeners.remove(listener);
    }

    /**
     * Copies only the listeners registered at the time of the call; listeners added afterwards are
     * not passed on.
     */
    protected void addAllListenersTo(final Observable observable) {
        for (Listener listener : fListeners)
            observable.addListener(listener);
    }

    protected void postStatusUpdate(final String statusText) {
        for (Listener listener : fListeners)
            listener.statusUpdate(statusText);
    }

}
