/*
 * Keeps a concurrent set of resources and notifies registered listeners when a resource is
 * actually added or removed, or when resourcesAvailable reports a change in availability.
 * viewContents returns a fixed snapshot with no additional capacity, and capacityDesired does
 * nothing. Adding a resource that is already present, or removing one that is absent, records no
 * metric, logs nothing and notifies no one.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A {@link ResourcePool} holding exactly the resources assigned to it, which ignores the desired
 * capacity.
 *
 */
public final class FixedPool implements ResourcePool {

    /**
     * Concurrent key set, so assignment, removal and snapshot copies may come from different
     * threads.
     */
    private final Set<Resource> fResources = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Copy-on-write, so notification walks a stable list even if a listener registers during it.
     */
    private final Collection<PoolListener> fPoolListeners = new CopyOnWriteArrayList<>();

    @Override
    public PoolContents viewContents() {
        return PoolContents.createFixed(Collections.unmodifiableSet(fResources));
    }

    @Override
    public void resourceAssigned(final Resource resource) {
        final boolean added = fResources.add(resource);
        if (!added) {
            return;
        }

        JobManagerMetrics.recordWorkerAdded();
        Logger.log(DistcompLevel.TWO, this, "Added " + resource + ", pool size is now " + fResources.size());
        notifyPoolListeners();
    }

    @Override
    public void resourcesAvailable() {
        Logger.log(DistcompLevel.FOUR, this, () -> {
            final Map<Boolean, Long> busyStats = fResources.stream()
                .collect(Collectors.partitioningBy(Resource::isAvailable, Collectors.counting()));
            // partitioningBy always yields both true and false keys, so an empty pool logs 0 idle
            // and 0 busy rather than null.
            return "Pool changed. Now contains " + busyStats.get(true) + " idle worker(s) and " + busyStats.get(false)
                + " busy worker(s)";
        });
        // Notifies even though the set itself did not change, because the availability of its
        // resources did.
        notifyPoolListeners();
    }

    @Override
    public void resourceUnassigned(final Resource resource) {
        final boolean removed = fResources.remove(resource);
        if (!removed) {
            return;
        }

        JobManagerMetrics.recordWorkerRemoved();
        Logger.log(DistcompLevel.TWO, this, "Removed " + resource + ", pool size is now " + fResources.size());
        notifyPoolListeners();
    }

    private void notifyPoolListeners() {
        for (final PoolListener listener : fPoolListeners) {
            listener.poolChanged();
        }
    }

    @Override
    public void capacityDesired(final Capacity desiredCapacity) {}

    @Override
    public void addPoolListener(final PoolListener listener) {
        fPoolListeners.add(listener);
    }

    @Override
    public void removePoolListener(final PoolListener listener) {
        fPoolListeners.remove(listener);
    }

    @Override
    public String toString() {
        return "Worker Pool";
    }

}
