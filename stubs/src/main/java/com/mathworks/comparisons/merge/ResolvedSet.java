/*
 * Stand-in for the host comparison tool's set of resolved differences that tells its listeners
 * of each change (com.mathworks.comparisons.merge.ResolvedSet): the base of the detectors.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.util.ChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResolvedSet<D> implements Resolvable<D> {
    private final Set<D> fResolved = ConcurrentHashMap.newKeySet();
    private final List<ChangeListener<D>> fListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(ChangeListener<D> listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener<D> listener) {
        fListeners.remove(listener);
    }

    @Override
    public void setResolved(D difference) {
        if (fResolved.add(difference)) {
            fire(difference);
        }
    }

    @Override
    public void unsetResolved(D difference) {
        if (fResolved.remove(difference)) {
            fire(difference);
        }
    }

    @Override
    public boolean isResolved(D difference) {
        return fResolved.contains(difference);
    }

    @Override
    public Collection<D> getResolved() {
        return new ArrayList<>(fResolved);
    }

    protected void fire(D difference) {
        for (ChangeListener<D> listener : fListeners) {
            listener.stateChanged(difference);
        }
    }
}
