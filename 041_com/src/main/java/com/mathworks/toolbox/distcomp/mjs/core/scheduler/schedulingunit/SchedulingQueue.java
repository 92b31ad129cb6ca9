package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import java.util.Collection;
import java.util.List;

/**
 * Interface for the central container for SchedulingUnit objects in mjs. This
 * encapsulates the priority queue. The underlying queue should be sorted by
 * priority.
 */
public interface SchedulingQueue {

    /**
     * @return Snapshot of the current contents of the queue.
     */
    List<SchedulingUnit> viewSchedulingUnits();

    /**
     * @return size of scheduling queue
     */
    int size();

    /**
     * @return whether the queue is empty
     */
    boolean isEmpty();

    /**
     * Submit a new SchedulingUnit to this queue.
     *
     * @param schedulingUnit
     *            SchedulingUnit to queue up
     */
    void submit(SchedulingUnit schedulingUnit);

    /**
     * Bulk-update queue with a new collection of SchedulingUnits
     *
     * @param schedulingUnits
     *            SchedulingUnits to queue up
     */
    void submitAll(Collection<? extends SchedulingUnit> schedulingUnits);

    /**
     * Remove a SchedulingUnit from the queue.
     *
     * @param schedulingUnit
     *            SchedulingUnit to remove
     */
    void remove(SchedulingUnit schedulingUnit);

    /**
     * Remove objects from the scheduling queue in one operation.
     *
     * @param schedulingUnits
     *            SchedulingUnits to remove from this queue.
     */
    void removeAll(Collection<? extends SchedulingUnit> schedulingUnits);

    /**
     * Resort the queue after a change to one of the priorities of the
     * SchedulingUnits.
     */
    void priorityChanged();

    /**
     * Add {@link QueueListener} to this queue.
     *
     * @param listener
     *            QueueListener to be notified by events on the queue
     */
    void addQueueListener(QueueListener listener);

    /**
     * Remove {@link QueueListener} from this queue
     *
     * @param listener
     *            QueueListener to cease notifying
     */
    void removeQueueListener(QueueListener listener);
}
