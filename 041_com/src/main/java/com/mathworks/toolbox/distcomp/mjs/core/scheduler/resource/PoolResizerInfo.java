/*
 * Holds the result of one pool resizer call, in final fields: the maximum and target capacities,
 * whether resizing is enabled, and the synchronization period in milliseconds. It performs no
 * checks, so null capacities or a non-positive period are stored as given.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

public final class PoolResizerInfo {

    private final Capacity fMaxCapacity;
    private final Capacity fTargetCapacity;
    private final boolean fEnabled;
    private final long fSyncPeriodMillis;

    public PoolResizerInfo(
        final Capacity maxCapacity,
        final Capacity targetCapacity,
        final boolean enabled,
        final long syncPeriodMillis) {
        fMaxCapacity = maxCapacity;
        fTargetCapacity = targetCapacity;
        fEnabled = enabled;
        fSyncPeriodMillis = syncPeriodMillis;
    }

    public Capacity getMaxCapacity() {
        return fMaxCapacity;
    }

    public Capacity getTargetCapacity() {
        return fTargetCapacity;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public long getSyncPeriodMillis() {
        return fSyncPeriodMillis;
    }

}
