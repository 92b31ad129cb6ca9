/*
 * Stand-in for the host comparison tool's runner of tasks in parallel
 * (com.mathworks.comparisons.util.ConcurrentTaskExecutor): runs them all, waits for all, and
 * reports the first failure.
 */
package com.mathworks.comparisons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ConcurrentTaskExecutor {
    private final ExecutorService fExecutor;

    public ConcurrentTaskExecutor(ExecutorService executor) {
        fExecutor = executor;
    }

    public <T> List<T> executeAndWait(Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
        List<Future<T>> futures = new ArrayList<>();
        for (Callable<T> task : tasks) {
            futures.add(fExecutor.submit(task));
        }
        List<T> results = new ArrayList<>();
        for (Future<T> future : futures) {
            results.add(future.get());
        }
        return results;
    }
}
