package com.mathworks.toolbox.distcomp.mjs.jobmanager.queue;

/**
 * A QueueNotifier is responsible for notifying {@link QueueListener} objects
 * whenever events occur that cause the queue to be updated.
 * <p>
 */
@Deprecated
public interface QueueNotifier {

    /**
     * Add an {@link QueueListener} which is notified of queue update events.<br>
     * 
     * @param aQueueListener
     *            the listener to add
     */
    public void addQueueListener(final QueueListener aQueueListener);

    /**
     * Remove an {@link QueueListener} from the set of currently registered
     * {@link QueueListener}.<br>
     * 
     * @param aQueueListener
     *            the listener to remove
     */
    public void removeQueueListener(final QueueListener aQueueListener);

    /**
     * Notifies all connected listeners that associated job data in the queue has
     * been updated.
     * <p>
     * Implementations should ensure threads block until all messages are fully
     * transmitted and accepted by listeners.
     * <p>
     * If delivery to any one particular listener fails, then all listeners
     * should be notified before returning.
     */
    public void notifyQueueUpdated();
}
