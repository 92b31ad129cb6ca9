/*
 * Holds a facet's parameter and enabled flag in atomic fields and reacts when either one really
 * changes. On a change it first tells the controller listeners the new value, then calls the
 * subclass's doRefresh, which decides whether to notify the refresh listeners. Setting the value
 * that is already held does nothing.
 */
package com.mathworks.toolbox.shared.computils.searching.controller;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractFacetController<T> implements FacetController<T> {

    private final Collection<RefreshListener> fRefreshListeners;
    private final Collection<FacetControllerListener<T>> fListener;
    private final AtomicReference<T> fParameter;
    private final AtomicBoolean fEnabled;

    public AbstractFacetController(T parameter) {
        // Copy-on-write lists let a broadcast iterate over a snapshot while other threads add or
        // remove listeners.
        fRefreshListeners = new CopyOnWriteArrayList<RefreshListener>();
        fListener = new CopyOnWriteArrayList<FacetControllerListener<T>>();
        fParameter = new AtomicReference<T>();
        fEnabled = new AtomicBoolean(true);
        fParameter.set(parameter);
    }

    @Override
    public boolean setEnabled(boolean enabled) {
        // getAndSet returns the old flag, so listeners and doRefresh run only on a real change;
        // calling setEnabled(false) twice broadcasts once. A toggle always refreshes with false.
        if(fEnabled.getAndSet(enabled) != enabled) {
            broadcastEnabledFlagChanged(enabled);
            doRefresh(false);
        }
        // Returns the argument it was given, not the previous state.
        return enabled;
    }

    private void broadcastEnabledFlagChanged(boolean enabled) {
        for(FacetControllerListener<T> listener : fListener) {
            listener.enabledFlagChanged(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        return fEnabled.get();
    }

    @Override
    public void addFacetControllerListener(FacetControllerListener<T> l) {
        fListener.add(l);
    }

    @Override
    public void addRefreshFacetChainListener(RefreshListener refreshListener) {
        fRefreshListeners.add(refreshListener);
    }

    @Override
    public void removeRefreshFacetChainListener(RefreshListener refreshListener) {
        fRefreshListeners.remove(refreshListener);
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void setParameter(T parameter, boolean requiresRefresh) {

        // The comparison is by reference, so an equal but distinct object counts as a change,
        // while passing the same object again triggers nothing.
        if(fParameter.getAndSet(parameter) != parameter) {
            broadcastParameterChanged(parameter);
            doRefresh(requiresRefresh);
        }
    }

    @Override
    public T getParameter() {
        return fParameter.get();
    }

    private void broadcastParameterChanged(T parameter) {
        for(FacetControllerListener<T> listener : fListener) {
            listener.parameterChanged(parameter);
        }
    }

    /**
     * Gets requiresRefresh after a parameter change and false after an enabled change.
     */
    protected abstract void doRefresh(boolean requiresRefresh);

    /**
     * Subclasses call this to reach the refresh listeners; in RootFacet's listener true means
     * dispose and false means refresh.
     */
    protected void broadcastRefreshRequired(boolean requiresDispose) {
        for(RefreshListener listener : fRefreshListeners) {
            listener.refreshRequired(requiresDispose);
        }
    }

}
