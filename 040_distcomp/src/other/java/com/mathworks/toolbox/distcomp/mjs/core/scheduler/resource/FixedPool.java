/*
 * Keeps the set of resources assigned to it and tells every registered listener when a resource is
 * added, removed or changes availability. Callers read a fixed PoolContents view of that set, and
 * requests for more capacity are dropped.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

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
 * Simple implementation of {@link ResourcePool} which holds the {@link Resource}s assigned to it
 * and never requests additional ones.
 * <p>
 * All methods are thread-safe.
 */
public final class FixedPool implements ResourcePool {

    /**
     * A ConcurrentHashMap-backed set lets threads add and remove resources at the same time, and
     * its add/remove results show whether anything changed.
     */
    private final Set<Resource> fResources = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final Collection<PoolListener> fPoolListeners = new CopyOnWriteArrayList<>();

    @Override
    public PoolContents viewContents() {
        // The unmodifiable set is a live view, so readers see later changes but cannot modify the
        // pool.
        return PoolContents.createFixed(Collections.unmodifiableSet(fResources));
    }

    @Override
    public void resourceAssigned(final Resource resource) {
        // A resource that is already held is ignored, with no log and no listener call.
        if (!fResources.add(resource)) {
            return;
        }

        Logger.log(DistcompLevel.TWO, this,
                "Added " + resource + ", pool size is now " + fResources.size());

        notifyPoolListeners();
    }

    @Override
    public void resourcesAvailable() {
        Logger.log(DistcompLevel.FOUR, this, () -> {
            // partitioningBy always fills both keys, so neither count is null; three resources
            // with one available log 1 idle and 2 busy.
            final Map<Boolean, Long> counts =
                fResources.stream().collect(
                    Collectors.partitioningBy(Resource::isAvailable, Collectors.counting()));
            return "Pool changed. Now contains " + counts.get(true) + " idle worker(s) and "
                + counts.get(false) + " busy worker(s)";
        });
        notifyPoolListeners();
    }

    @Override
    public void resourceUnassigned(final Resource resource) {
        // Removing a resource that is not held does nothing.
        if (!fResources.remove(resource)) {
            return;
        }

        Logger.log(DistcompLevel.TWO, this,
                "Removed " + resource + ", pool size is now " + fResources.size());

        notifyPoolListeners();
    }

    private void notifyPoolListeners() {
        // The copy-on-write list iterates over a snapshot, so listeners added or removed during
        // notification do not disturb this loop.
        for (PoolListener poolListener : fPoolListeners) {
            poolListener.poolChanged();
        }
    }

    @Override
    public void capacityDesired(Capacity capacity) {
        // This pool never requests additional resources, so the desired capacity is ignored.
    }

    @Override
    public void addPoolListener(final PoolListener poolListener) {
        fPoolListeners.add(poolListener);
    }

    @Override
    public void removePoolListener(final PoolListener poolListener) {
        fPoolListeners.remove(poolListener);
    }

    @Override
    public String toString() {
        return "Worker Pool";
    }

}
