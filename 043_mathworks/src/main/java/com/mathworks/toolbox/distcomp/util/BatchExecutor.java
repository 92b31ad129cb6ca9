package com.mathworks.toolbox.distcomp.util;

/**
 * BatchExecutor forwards objects that implement {@code Runnable} to a
 * specified Executor in the order received.  All currently queued
 * elements are dispatched together, and a specified sleep time
 * passes between each such dispatch.
 * 
 * BatchExecutor is thread-safe when multiple threads call execute().
 */
public class BatchExecutor implements Executor {
    /***********************************************************/

    /****************** Begin Class Members ********************/

    /***********************************************************/
    /**
     * Constructs and starts a BatchExecutor object.  For a detailed
     * description of the parameters see the class's explanation.
     * 
     * @param executor Used internally to execute all queued
     * Runnables.
     * @param sleepBetweenDispatches Sleep time between dispatching to
     * {@code executor}.
     * 
     * @return A fully-initialized BatchExecutor object ready for use.
     */
    public static BatchExecutor create(final Executor executor,
                                       final int sleepBetweenDispatches) {
        final BatchExecutor batchExecutor =
            new BatchExecutor(executor, sleepBetweenDispatches);

        batchExecutor.start();
        return batchExecutor;
    }

    /***********************************************************/

    /******************* Begin Object Members ******************/

    /***********************************************************/
    private final Executor fExecutor;
    private final SyncBlockingQueue fQueue;
    private final int fSleepBetweenDispatches;

    private final SchedThread fThread;

    private BatchExecutor(final Executor executor,
                          final int sleepBetweenDispatches) {
        fExecutor = executor;
        fQueue = new SyncBlockingQueue();
        fSleepBetweenDispatches = sleepBetweenDispatches;

        fThread = new SchedThread();
    }

    private void start() {
        fThread.start();
    }

    /**
     * Queues {@code runnable} to be passed on to the underlying
     * Executor.  Objects are dispatched in the order they were queued.
     * 
     * @param runnable The Runnable to execute.
     * 
     * @throws ExecutorDestroyedException if the BatchExecutor object has
     * been destroyed.
     */
    public void execute(final Runnable runnable) throws ExecutorDestroyedException {
        assert runnable != null : "Runnables should not be null.";
        try {
            fQueue.addLast(runnable);
        } catch (final SyncBlockingQueue.QueueDestroyedException e) {
            /* The queue is destroyed once destroy() has been called. */
            throw new ExecutorDestroyedException();
        }
    }

    /**
     * Terminates the BatchExecutor instance by destroying the
     * underlying resources and cleaning up internal data structures. 
     * Objects in this BatchExecutor's dispatch queue which are still
     * not dispatched are dropped, future calls to
     * execute() will throw an ExecutorDestroyedException
     * and the internal thread is interrupted.
     */
    public void destroy() {
        assert fThread.isAlive() : "Execution thread was not running.";

        fQueue.destroy();
        fExecutor.destroy();
        fThread.interrupt();
    }

    /**
     * This thread blocks until elements are placed in fQueue. It then
     * takes these elements out of fQueue and submits them to fExecutor.
     */
    private class SchedThread extends Thread {
        private void executeAllQueuedElements() throws ExecutorDestroyedException {
            try {
                /* Wait until Runnables are available to be executed */
                final SyncBlockingQueue dispatchQueue = fQueue.moveInto();
                while (!dispatchQueue.isEmpty()) {
                    final Runnable runnable = (Runnable)dispatchQueue.removeFirst();
                    /* This may throw ExecutorDestroyedException if
                     * fExecutor was destroyed. */
                    fExecutor.execute(runnable);
                }
            } catch (final SyncBlockingQueue.QueueDestroyedException e) {
                /* The queue has been destroyed by destroy(). */
                throw new ExecutorDestroyedException();
            } catch (final ExecutorDestroyedException e) {
                throw e;
            } catch (final InterruptedException e) {
                assert false : "SyncBlockingQueue was only used in one thread and was non-empty, yet it threw an InterruptedException.";
            }
        }

        @Override
        public void run() {
            while (true) {
                /* Wait until Runnables become available to be executed */
                try {
                    executeAllQueuedElements();
                } catch (final ExecutorDestroyedException e) {
                    /* The queue or the executor has been destroyed,
                     * so this thread has nothing more to do. */
                    break;
                }

                /* Sleep for fSleepBetweenDispatches before the next dispatch. */
                try { Thread.sleep(fSleepBetweenDispatches); }
                catch (final InterruptedException e) { /* Do nothing. */ }
            }
        }
    }
}
