package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

/**
 * A pool of {@link Resource}s.
 */
public interface ResourcePool {

    /**
     * Returns a view of the contents of this pool.
     * 
     * Contents of the provided data should not be modified.
     * 
     * @return contents of this pool
     */
    PoolContents viewContents();

    /**
     * Indicate that a particular resource is going to be assigned to a
     * SchedulingUnit.
     * 
     * @param resource
     *            resource to be assigned
     */
    void resourceAssigned(Resource resource);

    /**
     * Notify that there are now more resources available.
     */
    void resourcesAvailable();

    /**
     * Notify that a particular resource has become usable again
     * after being assigned.
     * 
     * @param resource
     *            resource to be returned
     */
    void resourceUnassigned(Resource resource);

    /**
     * Request that resources be acquired based upon the requirements
     * enumerated by {@code capacity}.
     * 
     * @param capacity
     *            desired capacity
     */
    void capacityDesired(Capacity capacity);

    /**
     * Add a {@link PoolListener} to this instance.
     * 
     * @param listener
     *            Listener which should be notified of changing pool contents
     */
    void addPoolListener(PoolListener listener);

    /**
     * Remove a {@link PoolListener} from this instance.
     * 
     * @param listener
     *            Listener to remove
     */
    void removePoolListener(PoolListener listener);
}
