package com.mathworks.toolbox.distcomp.mjs.jobmanager.queue;

/**
 * The {@link QueueNotifier} is responsible for pushing queue update events that
 * occur on the service to all connected clients. This interface provides the
 * required construct for implementations of {@link QueueNotifier} to connect to
 * and transfer notification events back to a client.
 * 
 * Implementations of this listener should ensure that implementations of this
 * interface call {@link QueueNotifier#addQueueListener(QueueListener)} upon
 * being instantiated so the {@link QueueNotifier} can push events to the new
 * listener.<br>
 * <br>
 * 
 * @see QueueNotifier 
 */
@Deprecated
public interface QueueListener {

    /**
     * Called when the associated job data in the queue has been updated.
     * 
     * @throws Exception
     *             if something goes wrong
     */
    void queueUpdated() throws Exception;
}
