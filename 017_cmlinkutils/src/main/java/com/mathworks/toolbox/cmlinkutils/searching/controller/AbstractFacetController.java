/*
 * Holds a filter parameter and an enabled flag in atomics, and notifies two listener lists when
 * either one really changes. setEnabled and setParameter swap in the new value atomically. Only
 * when the old value differs do they tell the FacetControllerListeners first and then call the
 * subclass's doRefresh, which may pass the request on to RefreshListeners through
 * broadcastRefreshRequired. Both lists are copy-on-write, so listeners can be added or removed
 * while a broadcast is iterating.
 */
package com.mathworks.toolbox.cmlinkutils.searching.controller;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Common functionality for {@link FacetController}s.
 */
public abstract class AbstractFacetController<T> implements FacetController<T> {
    private final Collection<RefreshListener> fRefreshListeners =
        new CopyOnWriteArrayList<RefreshListener>();

    private final Collection<FacetControllerListener<T>> fListener =
        new CopyOnWriteArrayList<FacetControllerListener<T>>();

    private final AtomicReference<T> fParameter = new AtomicReference<T>();
    private final AtomicBoolean fEnabled = new AtomicBoolean(true);

    /**
     * Construct controller with initial filter {@code parameter}.
     *
     * @param parameter is the parameter that {@code this} holds.
     */
    public AbstractFacetController(final T parameter) {
        fParameter.set(parameter);
    }

    /**
     * {@inheritDoc}
     */
    public boolean setEnabled(final boolean flag) {
        // getAndSet returns the previous flag, so repeating the current value does nothing.
        // Changing from true to false broadcasts the new flag and then requests a refresh with
        // dispose set to false.
        if (fEnabled.getAndSet(flag) != flag) {
            broadcastEnabledFlagChanged(flag);
            doRefresh(false);
        }
        // Returns the requested flag, which now equals the stored one, rather than the previous
        // value.
        return flag;
    }

    private void broadcastEnabledFlagChanged(final boolean flag) {
        for (final FacetControllerListener<T> facetControllerListener : fListener) {
            facetControllerListener.enabledFlagChanged(flag);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEnabled() {
        return fEnabled.get();
    }

    /**
     * {@inheritDoc}
     */
    public void addFacetControllerListener(final FacetControllerListener<T> listener) {
        fListener.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void addRefreshFacetChainListener(final RefreshListener listener) {
        fRefreshListeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeRefreshFacetChainListener(final RefreshListener listener) {
        fRefreshListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @ThreadCheck(access = NotEDT.class)
    public void setParameter(final T parameter, final boolean dispose) {
        // The comparison is by reference, not equals. An equal but distinct object still counts as
        // a change and triggers a broadcast and a refresh, while passing the same instance does
        // nothing.
        if (fParameter.getAndSet(parameter) != parameter) {
            broadcastParameterChanged(parameter);
            // Listeners see the new parameter before the refresh, so a filter rebuilt from it, as
            // AbstractFilteringFacet does, is already in place when the chain refreshes.
            doRefresh(dispose);
        }
    }

    /**
     * {@inheritDoc}
     */
    public T getParameter() {
        return fParameter.get();
    }

    private void broadcastParameterChanged(final T filter) {
        for (final FacetControllerListener<T> facetControllerListener : fListener) {
            facetControllerListener.parameterChanged(filter);
        }
    }

    /**
     * Implemented by sub-classes.
     *
     * @param dispose is forwarded to any controllers receiving a refresh notification.
     * This parameter is used to determine if the facet controller should be completely
     * disposed.
     */
    protected abstract void doRefresh(boolean dispose);

    /**
     * Helper method for use in {@link AbstractFacetController#doRefresh}.
     */
    protected void broadcastRefreshRequired(final boolean dispose) {
        for (final RefreshListener refreshListener : fRefreshListeners) {
            refreshListener.refreshRequired(dispose);
        }
    }
}
