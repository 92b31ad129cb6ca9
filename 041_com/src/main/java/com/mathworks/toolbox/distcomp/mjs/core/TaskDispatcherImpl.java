/*
 * Hands tasks to workers on a thread pool, so worker.execute runs off the caller's thread. Single
 * dispatches and non-parallel batches only queue the work and return at once; parallel batches
 * wait until every hand-off has finished.
 */
package com.mathworks.toolbox.distcomp.mjs.core;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskDispatcherImpl implements TaskDispatcher {

    private final ExecutorService fExecutor;

    public TaskDispatcherImpl(int numThreads) {
        fExecutor = ConcurrencyUtil.createThreadPool(getClass().getSimpleName() + " fExecutor-", numThreads);
    }

    @Override
    public void dispatchTask(Task task, Worker worker) {
        assert task != null : "Task cannot be null!";
        assert worker != null : "Worker cannot be null!";
        // Returns right after queueing. The log line and worker.execute run later on a pool
        // thread, so exceptions thrown there do not reach the caller.
        fExecutor.execute(() -> {
            Logger.log(DistcompLevel.FOUR, this, "Dispatching " + task + " to " + worker);
            worker.execute(task);
        });
    }

    @Override
    public void dispatchTasks(Collection<? extends Task> tasks,
                              Collection<? extends Worker> workers,
                              boolean parallel) {

        // Tasks and workers are paired in iteration order. With assertions off, a size mismatch
        // pairs only as many as the shorter collection holds.
        assert tasks.size() == workers.size() : "Must have one worker per task in order to dispatch!";

        // An empty batch has nothing to pair and returns before either path.
        if (tasks.isEmpty()) {
            return;
        }

        Iterator<? extends Task> taskIterator = tasks.iterator();
        Iterator<? extends Worker> workerIterator = workers.iterator();

        if (!parallel) {
            while (taskIterator.hasNext() && workerIterator.hasNext()) {
                dispatchTask(taskIterator.next(), workerIterator.next());
            }
            return;
        }

        Collection<Callable<Object>> callables = new ArrayList<>();
        while (taskIterator.hasNext() && workerIterator.hasNext()) {
            final Task task = taskIterator.next();
            final Worker worker = workerIterator.next();
            // Executors.callable wraps each hand-off so invokeAll can run it. The futures
            // invokeAll returns are discarded, so exceptions from worker.execute are not reported.
            callables.add(Executors.callable(() -> {
                Logger.log(DistcompLevel.FOUR, this, "Dispatching " + task + " to " + worker);
                worker.execute(task);
            }));
        }
        try {
            fExecutor.invokeAll(callables);
        } catch (InterruptedException e) {
            // On interrupt, this stops waiting and restores the interrupt flag for the caller;
            // hand-offs already queued may still run.
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown() {
        // Stops accepting new hand-offs, while ones already queued still run.
        fExecutor.shutdown();
    }

    @Override
    public String toString() {
        return "Task Dispatcher";
    }
}
