/*
 * Runs queued tasks on a fixed number of consumer loops that share one unbounded FIFO queue. The
 * constructor starts every consumer through a MonitoringExecutor, and addTask enqueues each task
 * wrapped as non-poisonous. stop enqueues one poison task per consumer behind the existing work,
 * then submits finalTask through addStopJob and blocks on its Future. With 5 consumers and 3
 * queued tasks, the queue becomes t1, t2, t3 followed by five poisons. A consumer exits after a
 * poison, an interrupt or any exception, and reports the exception to the handler first.
 */
package com.mathworks.toolbox.cmlinkutils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.MonitoringExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class ConsumerThreadPoolManager implements ConsumerThreadPool
{
    private final Integer fNumberOfConsumers;
    private final MonitoringExecutor fMonitoringExecutor;
    private final BlockingQueue<PoisonableTask> fBlockingQueue;
    private final ExceptionHandler fExceptionHandler;

    public ConsumerThreadPoolManager( ExecutorService executorService, int numberOfConsumers, ExceptionHandler exceptionHandler)
    {
        fNumberOfConsumers = numberOfConsumers;
        fMonitoringExecutor = new MonitoringExecutor(executorService);
        fBlockingQueue = new LinkedBlockingQueue<PoisonableTask>();
        fExceptionHandler = exceptionHandler;

        // This call must stay last, because consumers start reading the queue and the handler at
        // once, so both fields must already be set.
        createConsumers();
    }

    @Override
    public void addTask( ExceptionThrowingRunnable task)
    {
        fBlockingQueue.add(new PoisonableTask(task, false));
    }

    @Override
    public void stop( final ExceptionThrowingRunnable finalTask)
    {
        poisonConsumers();
        // Exceptions from finalTask are caught inside the job and passed to the handler.
        Future stopJobFuture = fMonitoringExecutor.addStopJob(new Runnable() {
            @Override
            public void run()
            {
                try {
                    finalTask.run();
                } catch (Exception e) {
                    fExceptionHandler.handle(e);
                }
            }
        });

        // If interrupted while waiting, the thread's interrupt flag is restored and stop returns
        // without the final task having been awaited.
        try {
            stopJobFuture.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Do nothing
        }
    }

    private void createConsumers()
    {
        for (int i = 0; i < fNumberOfConsumers; i++) {
            fMonitoringExecutor.execute(new Consumer());
        }
    }

    private void poisonConsumers()
    {
        // Add a consumer assignment for each consumer.
        for (int i = 0; i < fNumberOfConsumers; i++) {
            ExceptionThrowingRunnable poisonJob = new ExceptionThrowingRunnable() {
                @Override
                public void run()
                {
                    // Do nothing so the consumer poisons itself.
                }
            };
            fBlockingQueue.add(new PoisonableTask(poisonJob, true));
        }
    }

    /**
     * Wraps a task with a flag that tells its consumer to exit after running it.
     */
    private static class PoisonableTask implements ExceptionThrowingRunnable
    {
        private final ExceptionThrowingRunnable fTask;
        private final boolean fHasPoison;

        PoisonableTask(ExceptionThrowingRunnable assignment, boolean hasPoison)
        {
            fTask = assignment;
            fHasPoison = hasPoison;
        }

        @Override
        public void run() throws Exception
        {
            fTask.run();
        }

        public boolean isPoisonous()
        {
            return fHasPoison;
        }
    }

    /**
     * Loops until interrupted, taking the next task and blocking while the queue is empty.
     */
    private class Consumer implements Runnable
    {
        @Override
        public void run()
        {
            while(!Thread.currentThread().isInterrupted() )
            {
                try {
                    PoisonableTask poisonableTask = fBlockingQueue.take();
                    poisonableTask.run();

                    // The check comes after run, so the no-op poison job still runs; a consumer
                    // takes one poison and then stops taking tasks.
                    if( poisonableTask.isPoisonous())
                    {
                        // Ingest poison and commit suicide.
                        return;
                    }
                } catch ( InterruptedException e) {
                    Thread.currentThread().interrupt();
                    fExceptionHandler.handle(e);
                    return;
                } catch( Exception e) {
                    fExceptionHandler.handle(e);
                    return;
                }
            }
        }
    }
}
