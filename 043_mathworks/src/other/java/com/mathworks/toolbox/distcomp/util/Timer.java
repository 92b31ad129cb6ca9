/*
 * Runs Runnables once after a delay, on a single daemon worker thread that starts on demand.
 * addRunnable adds a time-stamped Item to a priority queue ordered by due time. It then either
 * starts the worker or, if the new item is now first in the queue, wakes it. The worker waits on
 * the Timer's monitor until the earliest item is due, removes it and runs it outside the lock.
 * After a full idle wait with the queue still empty it marks itself finished, so the next
 * addRunnable starts a new thread.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Timer
{
    private static final long sKEEP_THREAD_ALIVE_IN_MILLIS = 10000;
    
    private static final int sINITIAL_QUEUE_SIZE = 11; // 11 => Java default.
    
    private final PriorityQueue<Item> fThingsToDo;
    
    private final AtomicBoolean fWorkerThreadRunning;
    
    private Thread fWorkerThread;
    
    public Timer()
    {
        fThingsToDo = new PriorityQueue<Item>(sINITIAL_QUEUE_SIZE, new ItemComparator());
        fWorkerThreadRunning = new AtomicBoolean(false);
    }
    
    public synchronized Item addRunnable(final long millisecondsFromNow, final Runnable what)
    {
        // With assertions disabled a zero or negative delay is accepted, and the item is simply
        // due at once.
        assert(millisecondsFromNow > 0) : "Delay must be greater than zero (i.e. in the future)";
        
        // Absolute due time, e.g. now 1000 plus a delay of 250 gives 1250.
        final long when = System.currentTimeMillis() + millisecondsFromNow;
        Item item = new Item(when, what);
        fThingsToDo.add(item);
        
        // The worker's current wait length was computed for the old first item, so only a new
        // earlier item needs to cut it short; a later one would be reached anyway.
        if (fWorkerThreadRunning.get())
        {
            // Only bother notifying the thread if it is waiting on the next item.
            if (fThingsToDo.peek() == item)
            {
                notify();
            }
        }
        else
        {
            // Holding the monitor here means the new thread cannot enter its synchronized block
            // until this item is queued.
            workerThreadStart();
        }
        
        return item;
    }
    
    class WorkerThread extends Thread
    {
        @Override
        public void run()
        {
            while (true)
            {
                Item toRun = null;
                
                synchronized (Timer.this)
                {
                	boolean timerDeqIsEmpty;
                    do
                    {
                    	timerDeqIsEmpty = fThingsToDo.isEmpty();
                        // For example, with the first item due at 1250 and the time now 1200, it
                        // sleeps 50 ms.
                        long timeToSleep = timerDeqIsEmpty ? sKEEP_THREAD_ALIVE_IN_MILLIS : getTimeUntilNextItemRun();
                        if (timeToSleep <= 0)
                        {   
                            toRun = fThingsToDo.poll();
                            break;
                        }

                        try
                        {
                            // wait releases the monitor so addRunnable can queue items meanwhile;
                            // after a timeout or notify the loop recomputes from the current queue
                            // head.
                            Timer.this.wait(timeToSleep);
                        }
                        catch (final InterruptedException e)
                        {
                            // The timer has been stopped abruptly.
                            // Delete all entries.
                            fThingsToDo.clear();
                            workerThreadFinish();
                            return;
                        }
                    } while (!timerDeqIsEmpty || !fThingsToDo.isEmpty());
                    
                    // Reaching this point means the queue was empty before the wait and was still
                    // empty after it. Finishing while still holding the monitor means any later
                    // addRunnable sees the flag false and starts a fresh worker.
                    if (timerDeqIsEmpty)
                    {
                        // We've been sleeping because the queue is empty.
                        assert(fThingsToDo.isEmpty());
                        workerThreadFinish();
                        return;
                    }
                }
                
                try
                {
                    // Cancellation is checked only here, so cancel() after this check does not
                    // stop a run already begun.
                    if (toRun.shouldRun())
                    {
                        toRun.what.run();
                    }
                }
                catch (final Throwable error)
                {
                    // Must ignore errors or there is a risk the timer thread could die. Without the 
                    // ignore, unchecked errors remaining uncaught will cause the timer thread 
                    // to die.
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Throwable caught whilst running timer.", error);
                }
            }
        }
    }
    
    //region Thread handling methods.
    private synchronized void workerThreadStart()
    {
        fWorkerThread = new WorkerThread();
        // Daemon, so a pending timer never keeps the JVM alive.
        fWorkerThread.setDaemon(true);
        fWorkerThread.start();
        fWorkerThreadRunning.set(true);
    }
    
    private synchronized void workerThreadFinish()
    {
        fWorkerThreadRunning.set(false);
        fWorkerThread = null;
    }
    //endregion
    
    private synchronized long getTimeUntilNextItemRun()
    {
        return  fThingsToDo.isEmpty() ? sKEEP_THREAD_ALIVE_IN_MILLIS : 
            fThingsToDo.peek().when - System.currentTimeMillis();
    }
    
    /**
     * Handle returned by addRunnable; cancelled is guarded by the item's own monitor, separate
     * from the Timer's.
     */
    public static class Item
    {
        final long    when;
        final Runnable what;
        
        private boolean cancelled;
        
        Item(final long when, final Runnable what)
        {
            this.when	  = when;
            this.what	  = what;
            this.cancelled   = false;
        }
        
        /**
         * Returns the previous state, so only the first call gives false; the item stays queued
         * until due and is then skipped.
         */
        public synchronized boolean cancel()
        {
            final boolean was_cancelled = cancelled;
            cancelled = true;
            return was_cancelled;
        }
        
        synchronized boolean shouldRun()
        {
            return !cancelled;
        }
    }
    
    static class ItemComparator implements Comparator<Item>
    {
        /**
         * Compares item1 to item2 (expiry time).
         * @return -1 if item1 expires first, 1 if item2 expires first,
         *         0 if they both expire at the same time.
         */
        public int compare(final Item item1, final Item item2)
        {
            // Items with equal due times compare as 0, and PriorityQueue runs such ties in no
            // defined order.
            int rtnVal = 0;
            if (item1.when < item2.when) {
                rtnVal = -1;
            }
            else if (item1.when > item2.when) {
                rtnVal = 1;
            }
            return rtnVal;
        }
    }
}
