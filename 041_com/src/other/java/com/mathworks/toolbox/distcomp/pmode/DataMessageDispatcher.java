package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is designed to receive DataMessage objects and pass them on to the correct Object
 */
public class DataMessageDispatcher implements Dispatcher<DataMessage> {
    public static final Class<DataMessage> MESSAGE_CLASS = DataMessage.class;

    /**
     * Concurrent map: dispatch reads it without locking while queues may be registered or removed
     * at the same time.
     */
    private Map<UUID, QueueHolder> fQueueMap = new ConcurrentHashMap<UUID, QueueHolder>();

    @Override
    public Class<DataMessage> getRootMessageClass() {
        return MESSAGE_CLASS;
    }

    @Override
    public void dispatch(DataMessage message, Instance source) {
        UUID targetUUID = message.getID();
        QueueHolder queueHolder = fQueueMap.get(targetUUID);
        // Messages for a UUID with no registered queue, including one already removed, are
        // disposed and dropped.
        if (queueHolder == null) {
            // We can just drop these events
            message.dispose();
        } else {
            BlockingQueue<DataMessage> queue = queueHolder.getQueue();
            // add the element to the queue
            queue.add(message);
            queueHolder.scheduleQueueDrainOnMatlabThread();
        }
    }

    public int getNumberOfActiveQueues() {
        return fQueueMap.size();
    }

    /**
     * Register a given queue for the UUID provided. Note that it is an error to register a queue with a UUID
     * that is already in use.
     * @param queueID the UUID for the new queue
     * @param queue the actual queue that should be used.
     * @return a QueueHolder object that can be used to set options for the queue.
     */
    public QueueHolder registerQueue(UUID queueID, BlockingQueue<DataMessage> queue) {
        QueueHolder holder = new QueueHolder(queueID, queue);
        // put replaces any holder already under this UUID without error, and the earlier holder
        // stops receiving messages.
        fQueueMap.put(queueID, holder);
        return holder;
    }

    /**
     * Remove the queue specified by the UUID provided
     * @param queueID the UUID for the queue to remove
     * @return true if the queue was removed successfully, false otherwise.
     */
    public boolean removeQueue(UUID queueID) {
        // True only if a holder was registered under this UUID.
        return fQueueMap.remove(queueID) != null;
    }

    public BlockingQueue<DataMessage> getQueue(final UUID dataQueueID) {
        final QueueHolder holder = fQueueMap.get(dataQueueID);
        return (holder == null) ? null : holder.getQueue();
    }

    public static class QueueHolder {

        private final UUID fUuid;
        private final BlockingQueue<DataMessage> fQueue;
        private AtomicBoolean fDraining = new AtomicBoolean(false);
        private AtomicBoolean fAutoDrain = new AtomicBoolean(false);

        private QueueHolder(UUID uuid, BlockingQueue<DataMessage> queue) {
            fUuid = uuid;
            fQueue = queue;
        }

        private BlockingQueue<DataMessage> getQueue() {
            return fQueue;
        }

        public void setAutoDrainWhenDataReceived(boolean autoDrain) {
            fAutoDrain.set(autoDrain);
        }

        void scheduleQueueDrainOnMatlabThread() {
            // Does nothing unless auto drain is on. The compareAndSet lets only one drain be
            // scheduled at a time; while fDraining is true, new data just joins the queue for the
            // running drainer.
            if (fAutoDrain.get() && fDraining.compareAndSet(false, true)) {
                MatlabRefStore.getMatlabRef().whenMatlabReady(new Runnable() {
                    @Override
                    public void run() {
                        runDrainerOnMatlabThread();
                    }
                });
            }
        }

        private void runDrainerOnMatlabThread() {
            // Keep draining while data is queued and auto drain is on; once done,
            // the compareAndSet clears the draining flag.
            while (!fDraining.compareAndSet(fQueue.isEmpty() || !fAutoDrain.get(), false)) {
                final String target = "parallel.internal.pool.AbstractDataQueue.drainQueue";
                final Object[] args = {fUuid, this};
                try {
                    // Exceptions are ignored so the loop keeps going and fDraining cannot be left
                    // stuck at true.
                    Matlab.mtFevalConsoleOutput(target, args, 0);
                } catch (Exception e) {
                }

            }
        }

    }
}
