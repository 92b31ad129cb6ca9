/*
 * A fixed-point tool run with a mutable name, a set of block ids that have results, and a proposal
 * flag. Each setter asserts the event dispatch thread and fires a property change. Equality and
 * hash code depend on the name alone, which FptDatasetImpl also uses as its map key.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MutableRun implements FptRun {
    private final PropertyChangeSupport fPropertyChangeSupport;
    private volatile String fRunName;
    /**
     * Null means no results are recorded, so hasResults answers false for every block until
     * results are set.
     */
    private volatile Set<BlockId> fIncludedIds;
    private volatile boolean fProposed;

    public MutableRun(@NotNull String name, @Nullable Collection<BlockId> ids, boolean proposed) {
        this(name);
        fProposed = proposed;
        // A null collection leaves the result set null. Otherwise the collection is copied, so
        // later changes to the caller's collection are not seen here.
        if (ids != null) {
            fIncludedIds = new HashSet<BlockId>(ids);
        }
    }

    public MutableRun(@NotNull String name) {
        fRunName = name;
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    @Override
    @NotNull
    public String getRunName() {
        return fRunName;
    }

    @Override
    @NotNull
    public String toString() {
        return getRunName();
    }

    @Override
    public boolean hasResults(BlockId blockId) {
        return fIncludedIds != null && fIncludedIds.contains(blockId);
    }

    @Override
    public boolean isProposed() {
        return fProposed;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListneer(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void setRunName(@NotNull String runName) {
        MJUtilities.assertEventDispatchThread();
        final String oldRunName = fRunName;
        fRunName = runName;
        // FptDatasetImpl.renameRun calls this after re-keying its map.
        fPropertyChangeSupport.firePropertyChange("mlfb-fpt-run-name", oldRunName, runName);
    }

    public void setRunResults(Set<BlockId> updatedBlockIds) {
        MJUtilities.assertEventDispatchThread();
        final Set<BlockId> oldIds = fIncludedIds;
        // The stored set is a copy, while listeners receive the caller's set as the new value.
        fIncludedIds = new HashSet<BlockId>(updatedBlockIds);
        fPropertyChangeSupport.firePropertyChange("mlfb-fpt-run-results", oldIds, updatedBlockIds);
    }

    public void setProposed(boolean proposed) {
        MJUtilities.assertEventDispatchThread();
        final boolean wasProposed = fProposed;
        fProposed = proposed;
        // No event fires when the flag is set to its current value.
        fPropertyChangeSupport.firePropertyChange("mlfb-fpt-run-has-proposals", wasProposed,
                                                  proposed);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MutableRun madRun = (MutableRun) o;
        // Only the name counts: two runs with the same name but different results or flags are
        // equal.
        if (!fRunName.equals(madRun.fRunName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return fRunName.hashCode();
    }
}
