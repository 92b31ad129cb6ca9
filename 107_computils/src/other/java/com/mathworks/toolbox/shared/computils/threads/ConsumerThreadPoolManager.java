package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queues tasks to be run by the executor.
 * Performs cleanup operations in the submitted cleanup thread.
 */
public class ConsumerThreadPoolManager implements ConsumerThreadPool {

    /**
     * Used both to start consumers and to count poison tasks in stop, so one poison task is queued
     * per consumer started.
     */
    private final Integer                       fNumberOfConsumers;
    private final AtomicBoolean                 fDisposed = new AtomicBoolean(false);
    private final MonitoringExecutor            fMonitoringExecutor;
    private final BlockingQueue<PoisonableTask> fBlockingQueue;
    private final ExceptionHandler              fExceptionHandler;

    /**
     * Consumers start at once, each holding an executor thread until poisoned, interrupted, or a
     * task fails.
     */
    public ConsumerThreadPoolManager(final ExecutorService executor, final int numberOfConsumers, final ExceptionHandler handler) {
        fNumberOfConsumers = numberOfConsumers;
        fMonitoringExecutor = new MonitoringExecutor(executor);
        fBlockingQueue = new LinkedBlockingQueue<PoisonableTask>();
        fExceptionHandler = handler;

        createConsumers();
    }

    public void addTask(final ExceptionThrowingRunnable task) {
        // After stop, new tasks are dropped without notice.
        if (!fDisposed.get()) {
            fBlockingQueue.add(new PoisonableTask(task, false));
        }
    }

    /**
     * Only the first call does anything and blocks until the final task ends; later calls return
     * at once and never run their final task.
     */
    public void stop(final ExceptionThrowingRunnable finalTask) {
        //atomic operation to set disposed and return old value.
        if (!fDisposed.getAndSet(true)) {
            // Poison goes at the tail of the queue, so tasks queued before stop still run before
            // the consumers exit.
            poisonConsumers();

            Future<?> finalTaskFuture = fMonitoringExecutor.addStopJob(new Runnable() {
                public void run() {
                    try {
                        finalTask.run();
                    } catch (final Exception exception) {
                        fExceptionHandler.handle(exception);
                    }
                }
            });

            //finish all submitted tasks and the final task
            try {
                finalTaskFuture.get();
            } catch (InterruptedException exception) {
                //reset the interrupted status
                Thread.currentThread().interrupt();
            } catch (ExecutionException exception) {
                //exceptions from finalTask.run() have already been passed to the exception handler.
            }
        }
    }

    private void createConsumers() {
        for (int index = 0; index < fNumberOfConsumers; index++) {
            fMonitoringExecutor.execute(new Consumer());//not including a future
        }
    }
    
    private void poisonConsumers() {
        for (int index = 0; index < fNumberOfConsumers; index++) {
            fBlockingQueue.add(new PoisonableTask(new ExceptionThrowingRunnable() {
                
                @Override
                public void run() {
                    //empty task
                }
            }, true));
        }
    }
    
    private class Consumer implements Runnable {
        public void run() {
            // Ends on interrupt, on a poison task, or on any task exception; a consumer that ends
            // is not replaced.
            while(!Thread.currentThread().isInterrupted()) {
                try {
                    //block until a task is ready.
                    PoisonableTask runnable = fBlockingQueue.take();
                    // A poison task is run like any other before the check; its body is empty.
                    runnable.run();
                    if (runnable.isPoisonous()) {
                        //each poison task stops only one consumer
                        break;
                    }
                } catch (final InterruptedException exception) {
                    // take clears the interrupt flag when it throws, so it is set again for the
                    // executor thread.
                    Thread.currentThread().interrupt();
                    fExceptionHandler.handle(exception);
                    break;
                } catch (final Exception exception) {
                    fExceptionHandler.handle(exception);
                    //a failing task ends this consumer
                    break;
                }
            }
        }
    }
    
    /**
     * A poisonable task can be sent from the stop method to stop the consumers.
     *
     */
    private static class PoisonableTask implements ExceptionThrowingRunnable {
        
        private final ExceptionThrowingRunnable fTask;
        private final boolean fHasPoison;

        PoisonableTask(final ExceptionThrowingRunnable task, final boolean hasPoison) {
            fTask = task;
            fHasPoison = hasPoison;
        }
        
        public void run() throws Exception {
            fTask.run();
        }
        
        public boolean isPoisonous() {
            return fHasPoison;
        }
    }
}
