/*
 * Forwards each problem-change notification to every registered listener, so the group can stand
 * in for one ProblemListener; dispose empties the list, and listeners can still be added
 * afterwards.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group of problem listeners.
 */
public class ProblemListenerGroup
        implements ProblemListener, Disposable {
    
    private final Collection<ProblemListener> fListeners;
    
    public ProblemListenerGroup() {
        // Copy-on-write lets listeners add or remove themselves during problemsChanged; that loop
        // keeps the listeners it started with.
        fListeners = new CopyOnWriteArrayList<ProblemListener>();
    }
    
    /**
     * {@inheritDoc}
     */
    public void problemsChanged(Collection<DependencyVertex> additions) {
        for (final ProblemListener listener : fListeners) {
            listener.problemsChanged(additions);
        }
    }
    
    public void addListener(final ProblemListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        fListeners.add(listener);
    }
    
    public void removeListener(final ProblemListener listener) {
        fListeners.remove(listener);
    }
    
    public void dispose() {
        fListeners.clear();
    }
}
