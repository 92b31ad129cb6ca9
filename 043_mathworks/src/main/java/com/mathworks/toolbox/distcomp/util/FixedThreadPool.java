package com.mathworks.toolbox.distcomp.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An implementation of Executor in which there is a fixed number of threads
 * and all work items are forced to wait in a queue and be executed in FIFO
 * order.
 */
public class FixedThreadPool implements Executor
{
    /**
     * The threads that will be working on Runnables.
     */
    private CmdThread[] fThreads;
    
    /**
     * The work item queue from which the fThreads will pull work items.
     */
    private final SyncBlockingQueue fSyncQueue;
    
    /**
     * Creates a FixedThreadPool of the given number of threads, which
     * calls start before returning.
     */
    public static FixedThreadPool create(int aNumThreads) {
        FixedThreadPool pool = new FixedThreadPool(aNumThreads);
        // Threads start only after the constructor has filled the whole array.
        pool.start();

        return pool;
    }

    /**
     * See documentation on create.
     */
    private FixedThreadPool(int aNumThreads)
    {
        assert aNumThreads > 0 : "Number of threads must be > 0, was " + aNumThreads + ".";
        fSyncQueue = new SyncBlockingQueue();
        fThreads = new CmdThread[aNumThreads];
        for(int i = 0; i < aNumThreads; i++)
            fThreads[i] = new CmdThread();
    }
    
    /**
     * Actually starts up the threads.
     */
    private void start()
    {
        for(int i = 0; i < fThreads.length; i++)
            fThreads[i].start();
    }
    
    /**
     * Counts the threads of this pool that are still alive.
     *
     * @return The number of threads alive.
     */
    public int getNumRunningThreads()
    {
        int count = 0;
        for(int i = 0; i < fThreads.length; i++)
            if(fThreads[i].isAlive())
                count++;
        return count;
    }
    
    /**
     * Executes the given Runnable.
     *
     * @param aRunnable
     */
    public void execute(Runnable aRunnable)
        throws ExecutorDestroyedException
    {
        assert(aRunnable != null) : "Runnables should not be null.";
        try {
            // A destroyed queue surfaces to callers as ExecutorDestroyedException.
            fSyncQueue.addLast(aRunnable);
        }
        catch(SyncBlockingQueue.QueueDestroyedException e)
        {
            throw new ExecutorDestroyedException();
        }
    }
    
    /**
     * Destroys the Executor, so that all threads blocking on the executor
     *      or future calls to execute a Runnable will 
     *      be unblocked with an ExecutorDestroyedException and the Executor
     *      will be able to be reclaimed.
     */
    public void destroy()
    {
        assert fSyncQueue.isAlive() : "Executor being destroyed more than once.";
        // Both checks run only with assertions enabled. A worker that died earlier trips the
        // second check.
        assert getNumRunningThreads() == fThreads.length : "Found threads that were not running during a call to destroy.";
        // Destroying the queue stops the workers: each worker leaves its loop on
        // QueueDestroyedException from removeFirst.
        fSyncQueue.destroy();
    }
    
    /**
     * The simple class for the executing thread which pulls runnables
     * for the SyncQueue and executes them.
     */
    private class CmdThread extends Thread
    {
        @Override
        public void run()
        {
            while(true)
            {
                try {
                    // This blocks until work arrives. Items are taken in queue order, but with
                    // several threads they can finish out of order.
                    Runnable runnable = (Runnable) fSyncQueue.removeFirst();
                    try
                    {
                        runnable.run();
                    }
                    catch(Throwable t)
                    {
                        //Character stream since we use a PrintWriter,
                        //and no need to use a Byte stream here.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        t.printStackTrace(pw);
                        pw.flush();
                        // With assertions off, the failure is dropped and the worker continues.
                        // With assertions on, the AssertionError escapes both catches and ends
                        // this thread.
                        assert false : "Runnable threw an exception in FixedThreadPool: " + sw;
                    }
                } catch (SyncBlockingQueue.QueueDestroyedException e) {
                    // Queue destruction is the only exit from the loop; an InterruptedException
                    // just resumes waiting.
                    break;
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
    }
}
