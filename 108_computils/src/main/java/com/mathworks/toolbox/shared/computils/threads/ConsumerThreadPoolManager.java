/*
 * Runs queued tasks on a fixed number of consumer loops, all started on a MonitoringExecutor at
 * construction and all sharing one FIFO queue. addTask queues work until the pool is finalized.
 * finalize marks the pool disposed and queues one poison entry per consumer. It then submits a
 * stop job that waits for the monitored consumers to finish, runs the caller's final task, and
 * blocks the caller until that job is done.
 */
package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsumerThreadPoolManager implements ConsumerThreadPool {

    /**
     * Also the number of poison entries that finalize queues, one for each consumer started here.
     */
    private final Integer fNumberOfConsumers;
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    private final MonitoringExecutor fMonitoringExecutor;
    private final BlockingQueue<PoisonableTask> fBlockingQueue;
    private final ExceptionHandler fExceptionHandler;

    public ConsumerThreadPoolManager(ExecutorService executorService, int numberOfConsumers, ExceptionHandler exceptionHandler) {
        fNumberOfConsumers = numberOfConsumers;
        fMonitoringExecutor = new MonitoringExecutor(executorService);
        fBlockingQueue = new LinkedBlockingQueue<PoisonableTask>();
        fExceptionHandler = exceptionHandler;
        createConsumers();
    }

    /**
     * Queues the task for the consumers; tasks added after finalizing are ignored.
     */
    public void addTask(final ExceptionThrowingRunnable runnable) {
        // Checked before queuing so that tasks sent after finalize has begun are dropped; the
        // queue is unbounded, so add does not block.
        if (!fDisposed.get()) {
            fBlockingQueue.add(new PoisonableTask(runnable, false));
        }
    }

    @Override
    public void finalize(final ExceptionThrowingRunnable task) {
        // Only the first call shuts down and waits; later calls return at once and their task is
        // never run.
        if (!fDisposed.getAndSet(true)) {
            // Poison is queued after any tasks already waiting, and the queue is FIFO, so those
            // tasks are taken before the consumers stop.
            poisonConsumers();
            // Exceptions from the final task go to the handler inside the job, so they do not
            // reach the future.
            final Future<?> stopTask = fMonitoringExecutor.addStopJob(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    }
                    catch (Exception e) {
                        fExceptionHandler.handle(e);
                    }
                }
            });
            try {
                stopTask.get(); // wait until the stop job is done
            }
            catch (InterruptedException e) {
                // On interrupt the flag is restored and finalize returns without waiting for the
                // final task.
                Thread.currentThread().interrupt();
            }
            catch (ExecutionException e) {
                fExceptionHandler.handle(e);
            }
        }
    }

    private void createConsumers() {
        for (int i = 0; i < fNumberOfConsumers; i++) {
            fMonitoringExecutor.execute(new Consumer());
        }
    }

    private void poisonConsumers() {
        for (int i = 0; i < fNumberOfConsumers; i++) {
            fBlockingQueue.add(new PoisonableTask(new ExceptionThrowingRunnable() {
                public void run() {
                    // No-op; the poison flag makes the consumer stop
                }
            }, true));
        }
    }

    /**
     * Queue entry that pairs a task with a flag telling the consumer to exit after running it.
     */
    private static class PoisonableTask implements ExceptionThrowingRunnable {
        private final ExceptionThrowingRunnable fTask;
        private final boolean fHasPoison;

        PoisonableTask(ExceptionThrowingRunnable runnable, boolean hasPoison) {
            fTask = runnable;
            fHasPoison = hasPoison;
        }

        public void run() throws Exception {
            fTask.run();
        }

        public boolean isPoisonous() {
            return fHasPoison;
        }
    }

    private class Consumer implements Runnable {
        public void run() {
            // Each consumer takes one entry at a time and blocks while the queue is empty. A
            // task's exception is passed to the handler and ends that consumer's loop, as a poison
            // entry does.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final PoisonableTask task = fBlockingQueue.take();
                    task.run();
                    if (task.isPoisonous()) {
                        return;
                    }
                }
                catch (Exception e) {
                    fExceptionHandler.handle(e);
                    return;
                }
            }
        }
    }
}
