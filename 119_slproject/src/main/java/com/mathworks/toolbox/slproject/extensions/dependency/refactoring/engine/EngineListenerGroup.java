/*
 * Composite Engine.Listener that forwards each engine event to every registered listener, in
 * registration order. The CopyOnWriteArrayList lets listeners be added or removed during a
 * dispatch, even from inside a callback, without a ConcurrentModificationException. A dispatch
 * already in progress iterates the snapshot taken when it began. A listener that throws stops
 * delivery of that event to the listeners after it.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineListenerGroup implements Engine.Listener {
    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and remove drops only
     * its first occurrence.
     */
    private final Collection<Engine.Listener> fListeners = new CopyOnWriteArrayList<Engine.Listener>();

    public void add(Engine.Listener listener) {
        fListeners.add(listener);
    }

    public void remove(Engine.Listener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void updated() {
        for (Engine.Listener listener : fListeners) {
            listener.updated();
        }
    }

    @Override
    public void started() {
        for (Engine.Listener listener : fListeners) {
            listener.started();
        }
    }

    @Override
    public void refactoring(Refactoring refactoring) {
        for (Engine.Listener listener : fListeners) {
            listener.refactoring(refactoring);
        }
    }

    @Override
    public void completed(Refactoring refactoring) {
        for (Engine.Listener listener : fListeners) {
            listener.completed(refactoring);
        }
    }

    @Override
    public void error(Refactoring refactoring, ProjectException exception) {
        for (Engine.Listener listener : fListeners) {
            listener.error(refactoring, exception);
        }
    }

    @Override
    public void finished() {
        for (Engine.Listener listener : fListeners) {
            listener.finished();
        }
    }
}
