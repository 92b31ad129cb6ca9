/*
 * Keeps an ordered list of fixed-point tool runs alongside a name-keyed map of the same MutableRun
 * objects. Most changes are announced to registered DatasetListeners through a proxy dispatcher.
 * Every mutator asserts that it runs on the event dispatch thread and keeps the list and map in
 * step before notifying. Single-run operations on an unknown name return without effect, except
 * setRunHasTypeProposals, which creates the run first.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.fpt.FptDataset;
import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FptDatasetImpl implements FptDataset {
    /**
     * Name index over fRuns. The list keeps insertion order for getRuns, while this map serves
     * lookups by name.
     */
    private final Map<String, MutableRun> fRunsByName;
    private final ProxyEventDispatcher<DatasetListener> fDispatcher;
    private List<MutableRun> fRuns;
    private FptRun fLastUpdatedRun;

    public FptDatasetImpl() {
        fRunsByName = new HashMap<String, MutableRun>();
        fRuns = new LinkedList<MutableRun>();
        fDispatcher = new ProxyEventDispatcher<DatasetListener>(DatasetListener.class);
    }

    @Override
    @NotNull
    public List<FptRun> getRuns() {
        // Returns a fresh copy so that callers cannot alter the internal list.
        final List<FptRun> list = new LinkedList<FptRun>();
        for (final MutableRun run : fRuns) {
            list.add(run);
        }
        return list;
    }

    @Override
    @Nullable
    public FptRun getRunByName(String runName) {
        return fRunsByName.get(runName);
    }

    @Override
    @Nullable
    public FptRun getLastUpdatedRun() {
        return fLastUpdatedRun;
    }

    @Override
    public void addDatasetListener(final DatasetListener listener) {
        fDispatcher.addObserver(listener);
    }

    @Override
    public void removeDatasetListener(final DatasetListener listener) {
        fDispatcher.removeObserver(listener);
    }

    public void renameRun(@NotNull String oldName, @NotNull String newName) {
        MJUtilities.assertEventDispatchThread();
        if (!fRunsByName.containsKey(oldName)) {
            return;
        }

        // The same run object is re-keyed under the new name and keeps its list position.
        // Listeners receive the old name plus the renamed run.
        final MutableRun run = fRunsByName.remove(oldName);
        fRunsByName.put(newName, run);
        run.setRunName(newName);
        fDispatcher.getProxyDispatcher().runRenamed(oldName, run);
    }

    public void setRuns(@NotNull List<MutableRun> runs) {
        MJUtilities.assertEventDispatchThread();
        final List<MutableRun> oldRuns = fRuns;
        fRuns = new LinkedList<MutableRun>(runs);

        // The map is rebuilt from the copied list; if two runs share a name, the later one wins in
        // the map. Listeners get a single datasetChanged event, not per-run events.
        fRunsByName.clear();
        for (final MutableRun run : fRuns) {
            fRunsByName.put(run.getRunName(), run);
        }
        fDispatcher.getProxyDispatcher().datasetChanged();
    }

    public void addRun(@NotNull String name) {
        MJUtilities.assertEventDispatchThread();
        final MutableRun run = new MutableRun(name);
        fRunsByName.put(name, run);
        fRuns.add(run);
        fDispatcher.getProxyDispatcher().runAdded(run);
    }

    public void removeAllRuns() {
        // The keys are copied first because removeRuns removes entries from the map, which would
        // break iteration over the live key set.
        removeRuns(fRunsByName.keySet().toArray(new String[fRunsByName.size()]));
    }

    public void removeRuns(@NotNull String... names) {
        MJUtilities.assertEventDispatchThread();
        // Parallel to names. A name that is unknown, or was already removed earlier in the same
        // call, leaves a null slot. runsRemoved fires once even if nothing was removed.
        final FptRun[] removedRuns = new FptRun[names.length];
        for (int i = 0; i < names.length; i++) {
            final String runName = names[i];
            if (!fRunsByName.containsKey(runName)) {
                continue;
            }

            // The last-updated marker is cleared, with its own event, before the run leaves the
            // dataset.
            if (fLastUpdatedRun != null && runName.equals(fLastUpdatedRun.getRunName())) {
                fLastUpdatedRun = null;
                fDispatcher.getProxyDispatcher().lastUpdatedRunChanged(null);
            }
            final MutableRun removedRun = fRunsByName.remove(runName);
            fRuns.remove(removedRun);
            removedRuns[i] = removedRun;
        }
        fDispatcher.getProxyDispatcher().runsRemoved(removedRuns);
    }

    public void setLastUpdatedRun(@NotNull String runName) {
        MJUtilities.assertEventDispatchThread();
        if (!fRunsByName.containsKey(runName)) {
            return;
        }

        final FptRun old = fLastUpdatedRun;
        fLastUpdatedRun = fRunsByName.get(runName);
        fDispatcher.getProxyDispatcher().lastUpdatedRunChanged(fLastUpdatedRun);
    }

    public void updateRun(@NotNull String runName, @NotNull Set<BlockId> blockIds) {
        MJUtilities.assertEventDispatchThread();
        if (!fRunsByName.containsKey(runName)) {
            return;
        }

        fRunsByName.get(runName).setRunResults(blockIds);
        fDispatcher.getProxyDispatcher().runUpdated(fRunsByName.get(runName));
    }

    public void setRunHasTypeProposals(@NotNull String runName, boolean hasProposals) {
        MJUtilities.assertEventDispatchThread();
        if (!fRunsByName.containsKey(runName)) {
            addRun(runName);
        }
        // The flag change reaches only the run's own property listeners. Dataset listeners hear
        // about it only through runAdded, and only when the run is new.
        fRunsByName.get(runName).setProposed(hasProposals);
    }
}
