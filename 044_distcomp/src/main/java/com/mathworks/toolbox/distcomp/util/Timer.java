package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to run a Runnable instance after the expiration of a specified timeout period.
 * <p>
 * After the timeout period has expired, the Runnable is executed by the timer thread.
 * Thus, the Runnable must not block, or timely execution of other Runnables will not occur.
 * <p>
 * After all timers have triggered or have had timers cancelled, the timer thread will
 * continue to idle for a predetermined time before returning to an inactive state. If new
 * timer events are registered during this thread life, extra thread creation costs are
 * avoided.
 */
@Deprecated
public final class Timer {
    /**
     * How long to keep alive the worker thread once there is nothing for it to do.
     */
    private static final long sKEEP_THREAD_ALIVE_IN_MILLIS = 10000;
    /**
     * Same as PriorityQueue's default initial capacity; the queue grows beyond it as needed.
     */
    private static final int sINITIAL_QUEUE_SIZE = 11;

    /**
     * Stores {@link Item}s in the order in which they are due to run.
     */
    private final PriorityQueue<Item> fThingsToDo;
    
    /**
     * Whether or not the worker thread is running.
     */
    private final AtomicBoolean fWorkerThreadRunning;

    /**
     * The worker thread itself.
     */
    private Thread fWorkerThread;

    /**
     * Constructor.
     */
    public Timer() {
        fWorkerThreadRunning = new AtomicBoolean( false );
        fThingsToDo = new PriorityQueue< Item >( sINITIAL_QUEUE_SIZE, new ItemComparator() );
    }

    /**
     * Run a Runnable instance after a timeout period. Do Not Block!
     * <p>
     * Never attempt to perform any long-lived work inside a Runnable instance which is
     * passed to this method, as it delays every other Runnable queued on this timer.
     * Bear in mind that the Runnable will be executing on the main timer thread during
     * the event's execution.
     * </p>
     * <p>
     * If during the execution of a Runnable additional work needs to occur then another
     * thread, distinct from this thread, should dispatch work when the Runnable has been
     * executed.
     * </p>
     *
     * @param timeout how long in the future to run the timer job
     * @param what the Runnable which will be run.
     *
     * @return a timer Item which can be later cancelled
     */
    public synchronized Item addRunnable( final long timeout,
                                          final Runnable what ) {

        // Checked only when assertions are enabled. Otherwise a zero or negative timeout makes the
        // item due at once.
        assert ( timeout > 0 ) : "Delay must be greater than zero (i.e. in the future)";

        // Absolute due time; for example, a timeout of 500 at clock 1000 gives 1500.
        final long when = System.currentTimeMillis() + timeout;
        final Item item = new Item( when, what );
        fThingsToDo.add( item );

        // If the worker thread is running, just notify it (if we've beaten it to the top).
        if( fWorkerThreadRunning.get() ) {
            // Notify only when the new item became the earliest. Otherwise the worker's current
            // wait already ends at or before this item's due time.
            if( fThingsToDo.peek() == item ) {
                notify();
            }
        }
        else {
            // This method holds the timer lock, so the new thread cannot read the queue until the
            // item is added and the running flag is set.
            workerThreadStart();
        }

        return item;
    }
    
    /**
     * Runs due items one at a time outside the lock, so a running Runnable doesn't block
     * addRunnable or cancel.
     */
    class WorkerThread extends Thread {
        @Override
        public void run() {
            while( true ) {
                Item item = null;
                synchronized( Timer.this ) {
                    boolean queue_is_empty;
                    // The loop ends by taking a due item, or when the queue was empty before a
                    // full keep-alive wait and is still empty after it. Any other wakeup
                    // recomputes the wait.
                    do {
                        queue_is_empty = fThingsToDo.isEmpty();

                        // If the queue is empty, wait for the keep-alive period
                        final long wait_for =  ( queue_is_empty )
                                ? sKEEP_THREAD_ALIVE_IN_MILLIS
                                : getTimeUntilNextItemRun();

                        // The next item is due, so take it off the queue and run it
                        if( wait_for <= 0 ) {
                            item = fThingsToDo.poll();
                            break;
                        }

                        try {
                            Timer.this.wait( wait_for );
                        }
                        catch( InterruptedException e ) {
                            // Interruption drops every pending item; none of them will run.
                            fThingsToDo.clear();
                            workerThreadFinish();
                            return;
                        }
                    // End the worker thread if the queue stayed empty for the whole keep-alive period.
                    } while( !queue_is_empty || !fThingsToDo.isEmpty() );

                    // Null only when the keep-alive ran out with nothing queued. The next
                    // addRunnable then starts a fresh thread.
                    if( item == null ) {
                        workerThreadFinish();
                        return;
                    }
                }

                try {
                    // The Item itself knows whether the item should run.
                    if( item.shouldRun() ) {
                        item.what.run();
                    }
                }
                catch( final Throwable e ) {
                    // Don't let anything kill the timer
                    PackageInfo.LOGGER.log( DistcompLevel.TWO, "Throwable caught whilst running timer.", e );
                }
            }
        }
    }
    
    private synchronized void workerThreadStart() {
        fWorkerThread = new WorkerThread();
        // Daemon, so a live timer thread never keeps the JVM running.
        fWorkerThread.setDaemon( true );
        fWorkerThread.start();
        fWorkerThreadRunning.set( true );
    }

    private synchronized void workerThreadFinish() {
        fWorkerThreadRunning.set( false );
        fWorkerThread = null;
    }
    
    private synchronized long getTimeUntilNextItemRun() {
        return ( fThingsToDo.isEmpty() )
            ? sKEEP_THREAD_ALIVE_IN_MILLIS
            : fThingsToDo.peek().when - System.currentTimeMillis();
    }

    /**
     * Containment of the Runnable object and the time at which it is due to run.
     * <p>
     * A timer event can be cancelled prior to its intended execution, a method for
     * which is exposed by this object.
     */
    public static class Item {
        final long when;
        final Runnable what;
        private boolean cancelled;

        Item( final long wheny, final Runnable whaty ) {

            when = wheny;
            what = whaty;
            cancelled = false;
        }

        /**
         * Cancel this item if possible.
         *
         * @return true if item was already cancelled, false if it was not.
         */
        public synchronized boolean cancel() {
            // Returns the previous state, so only the first of several cancel calls returns false.
            final boolean was_cancelled = cancelled;
            cancelled = true;
                return was_cancelled;
        }

        synchronized boolean shouldRun() {
                return ( !cancelled );
        }
    }

    /**
     * Comparator placing timer Items into order of time to run.
     */
    static class ItemComparator implements Comparator< Item > {
        /**
         * Earlier due times come first. Items with equal times come out in no particular order.
         */
        public int compare( final Item left, final Item right ) {
            if ( left.when < right.when ) {
                return -1;
            }
            else if ( left.when > right.when ) {
                return 1;
            }
            return 0;
        }
    }

}
