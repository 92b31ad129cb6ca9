/*
 * Holds one parameter and an enabled flag in atomic fields and tells two sets of listeners when
 * either changes: facet-controller listeners get the new value first, then refresh listeners get a
 * boolean flag. Both listener lists are copy-on-write, so adding or removing during a broadcast
 * does not disturb the loop in progress.
 */
package com.mathworks.toolbox.shared.computils.searching.controller;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class BasicFacetController<T> implements FacetController<T>
{
    private final Collection<RefreshListener> fRefreshListeners;
    private final Collection<FacetControllerListener<T>> fListener;
    private final AtomicReference<T> fParameter;
    private final AtomicBoolean fEnabled;

    public BasicFacetController(final T parameter) {
        fRefreshListeners = new CopyOnWriteArrayList<RefreshListener>();
        fListener = new CopyOnWriteArrayList<FacetControllerListener<T>>();
        fParameter = new AtomicReference<T>();


        fParameter.set(parameter);
        fEnabled = new AtomicBoolean(true);
    }

    @Override
    public boolean setEnabled(boolean enabled)
    {
        // Listeners hear only of a real flip; setting the current value again broadcasts nothing.
        // A flip always sends refresh listeners false.
        if (fEnabled.getAndSet(enabled) != enabled) {
            broadcastEnabledFlagChanged(enabled);
            broadcastRefreshRequired(false);
        }
        // Returns the requested value, which after the set is also the stored one.
        return enabled;
    }

    private void broadcastEnabledFlagChanged(final boolean enabled)
    {
        for (final FacetControllerListener<T> filterControllerListener : fListener) {
            filterControllerListener.enabledFlagChanged(enabled);
        }
    }
    @Override
    public boolean isEnabled() {
        return fEnabled.get();
    }

    @Override
    public void addFacetControllerListener(final FacetControllerListener<T> listener)
    {
        fListener.add(listener);
    }

    @Override
    public void addRefreshFacetChainListener(final RefreshListener listener)
    {
        fRefreshListeners.add(listener);
    }

    @Override
    public void removeRefreshFacetChainListener(final RefreshListener listener)
    {
        fRefreshListeners.remove(listener);
    }

    @ThreadCheck(access = NotEDT.class)
    @Override
    public void setParameter(final T parameter, final boolean requiresSearching)
    {
        // Compared by reference: an equal but distinct object still counts as a change and
        // broadcasts, while passing the same instance does nothing.
        if (fParameter.getAndSet(parameter) != parameter) {
            broadcastParameterChanged(parameter);
            // Parameter listeners run first, so a facet holding a filter can replace it before
            // refresh listeners act on the change.
            broadcastRefreshRequired(requiresSearching);
        }
    }

    @Override
    public T getParameter()
    {
        return fParameter.get();
    }

    private void broadcastParameterChanged(final T parameter)
    {
        for (final FacetControllerListener<T> filterControllerListener : fListener) {
            filterControllerListener.parameterChanged(parameter);
        }
    }

    private void broadcastRefreshRequired(final boolean requiresSearching)
    {
        for (final RefreshListener refreshListener : fRefreshListeners) {
            refreshListener.refreshRequired(requiresSearching);
        }
    }
}
