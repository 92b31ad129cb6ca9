package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class acts as a lock on result messages from PInstances.
 */
public final class SynchronizingMessageObserver extends AbstractMessageObserver {
    
    /** A synchronous queue for handing messages over */
    private final BlockingQueue<ReturnMessage> fQueue = new SynchronousQueue<ReturnMessage>();
    
    /** Whether or not this observer has been cancelled */
    private final AtomicBoolean fIsCancelledRef = new AtomicBoolean(false);
    
    /**
     * Hands the message to a thread blocked in poll. The method is synchronized, so only one
     * completing thread offers at a time, and others wait here for the monitor until the current
     * put is taken.
     */
    public synchronized void completed(final ReturnMessage message, final Instance instance) {
        // If we've been cancelled then just drop this message on the floor
        if (fIsCancelledRef.get()) {
            return;
        }
        
        // The semantics of cancelling require the calling thread to already
        // be waiting for a result. This works as follows:
        //
        //  - if called before the calling thread gets here then we don't block;
        //    instead, we immediately return.
        //
        //  - if called while the calling thread is polling then it behaves the
        //    same as a call to 'cancel'.
        //
        try {
            // SynchronousQueue has no capacity. Wait until a poll or cancel takes the
            // message, re-checking the cancelled flag periodically so a cancel that
            // races with the check above still releases this thread.
            while (!fQueue.offer(message, 100, TimeUnit.MILLISECONDS)) {
                if (fIsCancelledRef.get()) {
                    return;
                }
            }
        } catch (InterruptedException ie) {
            // The message is dropped in this case.
            Thread.currentThread().interrupt(); // Re-assert interrupttion 
        }
    }
    
    /**
     * Returns true if this observer has been cancelled.
     * 
     * @return : <code>true</code> if cancelled, and <code>false</code>
     * otherwise.
     */
    public boolean isCancelled() {
        // The flag is never reset, so once true it stays true for the life of this observer.
        return fIsCancelledRef.get();
    }

    /**
     * Returns the next message sent to this listener or null if timeout lapses
     * before a message arrives.
     * 
     * @param timeout : the timeout period, or zero for a quick poll.
     * @param unit : the timeout time units. Ignored if timeout is zero.
     * @return : the next message sent to this message listener, or
     * <code>null</code> if no message arrives in time or if this listener has
     * been asked to cancel.
     * @throws InterruptedException : if this is blocking and the polling thread
     * is interrupted.
     */
    public ReturnMessage poll(final long timeout, final TimeUnit unit) throws InterruptedException {
        // Checked first so that a poll after cancel returns null at once instead of waiting out
        // the timeout.
        if (fIsCancelledRef.get()) {
            return null;
        }

        // With a zero timeout this returns a message only if a completing thread is already
        // blocked in put.
        return fQueue.poll(timeout, unit);
    }
    
    /**
     * If the calling thread is currently blocked in 'poll' then abort the
     * blocking operation and return. 
     * 
     * The semantics of this method are guaranteed: if, after a certain time,
     * no attempt is made to block then the thread calling the next call to
     * 'completed' can assume that it will not block.
     * 
     * Similarly, if 'poll' was called and no message arrived before 'cancel'
     * was called during the 'poll' duration then no further messages will be
     * dequeued.
     * 
     * @throws InterruptedException : if this blocking call was interrupted
     */
    public void cancel() throws InterruptedException {
        fIsCancelledRef.set(true);

        // Throw away any offered value without waiting. We don't know if 'cancel'
        // will be called before or after another thread enters 'completed' and
        // blocks on 'put'. If called after, this takes the message off the queue
        // and releases that thread. If called before, 'completed' won't block as
        // it checks fIsCancelledRef first.
        //noinspection unused
        ReturnMessage unused = fQueue.poll(0, TimeUnit.MILLISECONDS);
    }
}
