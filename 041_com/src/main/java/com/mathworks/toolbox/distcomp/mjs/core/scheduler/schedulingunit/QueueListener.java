package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

/**
 * A listener to the scheduling queue, such that an action will be taken when
 * the contents of the queue change.
 */
public interface QueueListener {
    /**
     * Notify the queue listener that something about this queue has changed.
     */
    void queueChanged();
}
