package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

/**
 * Called on the thread that made the change, such as a caller of resourceAssigned or the resizer
 * sync thread.
 */
public interface PoolListener {

    /**
     * Called by a {@link ResourcePool} when its {@link PoolContents} have changed or when other pool
     * state has changed.
     */
    void poolChanged();

}
