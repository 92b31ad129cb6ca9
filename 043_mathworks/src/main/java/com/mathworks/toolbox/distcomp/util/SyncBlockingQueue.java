package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.Assert;

import java.util.LinkedList;

/**
 * Synchronous blocking queue
 */
public class SyncBlockingQueue {
    /**
     * Subclasses InterruptedException, so callers that already catch InterruptedException from
     * removeFirst also handle destruction of the queue.
     */
    public static class QueueDestroyedException extends InterruptedException {
    }

    private LinkedList<Object> fQueue = new LinkedList<Object>();

    // The members of this object are only accessed from within synchronized methods
    private boolean fIsAlive = true;

    /**
     * Add object to the end of this queue
     * @param object the object to be queued
     * @throws QueueDestroyedException
     */
    public synchronized void addLast(Object object) throws QueueDestroyedException {
        if (!fIsAlive) {
            throw new QueueDestroyedException();
        }

        fQueue.addLast(object);

        // Each add supplies exactly one element, so waking a single waiting consumer is enough.
        notify();
    }

    /**
     * Return the object from the front of the queue, or blocks until it becomes available.
     * @return the first object in the queue
     * @throws InterruptedException
     */
    public synchronized Object removeFirst() throws InterruptedException {
        // A loop, not an if: a woken thread must recheck, because wait can return spuriously or
        // another consumer may have taken the element first.
        while (fQueue.isEmpty() && fIsAlive) {
            try {
                wait();
            }
            catch (InterruptedException ie) {
                if (!fIsAlive) {
                    // The queue was destroyed while we were waiting
                    throw new QueueDestroyedException();
                }

                // Otherwise we should rethrow the exception
                throw ie;
            }
        }

        // After destroy the list is cleared and fIsAlive is false, so reaching here dead means
        // destroy woke this thread.
        if (fIsAlive) {
            return fQueue.removeFirst();
        }

        // destroy woke us up
        throw new QueueDestroyedException();
    }

    /**
     * Remove all items from the queue. Distributed garbage collection means that this
     * is necessary in order for the JVM to reclaim any remotely exported objects that
     * are inside the queue.
     */
    public synchronized void destroy() {
        Assert._assert(fIsAlive, "The destroy method has already been called.");

        fIsAlive = false;
        fQueue.clear();

        // notifyAll, so that every blocked consumer wakes and throws QueueDestroyedException
        // instead of waiting forever.
        notifyAll();
    }

    /**
     * Is the queue alive?
     * @return fIsAlive
     */
    public synchronized boolean isAlive() {
        return fIsAlive;
    }

    /**
     * Is the queue empty
     * @return True if and only if the queue is empty
     * @throws QueueDestroyedException
     */
    public synchronized boolean isEmpty() throws QueueDestroyedException {
        if (!fIsAlive) {
            throw new QueueDestroyedException();
        }

        return fQueue.isEmpty();
    }

    /**
     * Call this method to move all the elements of this queue, in order, into the
     * returned queue, leaving this queue empty.
     * @throws QueueDestroyedException
     */
    public synchronized SyncBlockingQueue moveInto() throws QueueDestroyedException {
        if (!fIsAlive) {
            throw new QueueDestroyedException();
        }

        SyncBlockingQueue destinationQueue = new SyncBlockingQueue();
        // Always true here, since a dead queue was rejected above.
        destinationQueue.fIsAlive = this.fIsAlive;

        while (!this.fQueue.isEmpty()) {
            Object o = this.fQueue.removeFirst();
            destinationQueue.fQueue.addLast(o);
        }

        return destinationQueue;
    }

    /**
     * @param destinationQueue the SyncBlockingQueue into which the objects will be Moved.
     * @throws QueueDestroyedException
     */
    public void moveInto(SyncBlockingQueue destinationQueue) throws QueueDestroyedException {
        // This queue is drained under its own lock first, then the destination is locked
        // separately, so the two locks are never held at once.
        SyncBlockingQueue tempQueue = this.moveInto();

        synchronized(destinationQueue) {
            if (!destinationQueue.fIsAlive) {
                throw new QueueDestroyedException();
            }
            while (!tempQueue.fQueue.isEmpty()) {
                Object o = tempQueue.fQueue.removeFirst();
                destinationQueue.fQueue.addLast(o);
            }
            destinationQueue.notifyAll();
        }
    }
}
