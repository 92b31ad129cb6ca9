package com.mathworks.mwswing;

import com.mathworks.util.FactoryUtils;

import java.awt.EventQueue;

/**
 * Provides a mechanism to facilitate in invoking code on the event dispatch thread synchronously.
 */
public class SynchronousInvokeUtility
{

    /**
     * Base class representing the methods that must be implemented by a
     * Synchronous event that uses {@link SynchronousInvokeUtility}
     *
     */
    public abstract static class SynchronousEvent implements Runnable
    {
        /**
         * Runs on the event dispatch thread while the queuing thread waits for it to finish.
         */
        public abstract void executeOnSwingThread();

        /**
         * Implementation of the <code>Runnable.run</code> method
         */
        public void run()
        {
            executeOnSwingThread();
        }
    }

    /**
     * Queues a synchronous event to run on the event dispatch thread. If the current thread
     * is the event dispatch thread, the method will be invoked directly and not queued.
     * @param event an object containing the method to be invoked.
     */
    public static void queueSynchronousEvent(SynchronousEvent event)
    {
        // On the dispatch thread the event runs inline. Waiting there for a queued event would
        // block the very thread that must run it.
        if (EventQueue.isDispatchThread()) {
            event.executeOnSwingThread();
        } else {
            // The caller blocks until the event has run on the dispatch thread.
            FactoryUtils.invokeAndWait(event);
        }
    }

    /**
     * Queues a synchronous event to run on the event dispatch thread. If the current thread
     * is the event dispatch thread, the method will be invoked directly and not queued.
     * @param event an object containing the method to be invoked.
     * @param wait ignored; the call always waits until the event is completed.
     */
    public static void queueSynchronousEvent(SynchronousEvent event, boolean wait)
    {
        queueSynchronousEvent(event);
    }

    /**
     * This method is designed to test for deadlock.
     * If this method returns then the current thread is not in deadlock.
     */
    public static void echo()
    {
        // A queued event runs only after everything queued ahead of it. Returning therefore shows
        // the dispatch thread is still processing events. On the dispatch thread it returns at
        // once.
        queueSynchronousEvent(
            new SynchronousEventAdapter(
                new Runnable()
                {
                    public void run()
                    {
                        // do nothing
                    }
                }
            ),
            false);
    }

    /**
     * Adapter used to easily queue an event. It simply holds a <code>Runnable</code> and executes
     * its <code>run</code> method when the event is invoked.
     *
     */
    public static class SynchronousEventAdapter extends SynchronousEvent
    {
        Runnable fRunnable;

        public SynchronousEventAdapter(Runnable runnable)
        {
            this.fRunnable = runnable;
        }

        public void executeOnSwingThread()
        {
            // A null runnable makes the event a no-op.
            if (fRunnable != null) {
                fRunnable.run();
            }
        }
    }
}
