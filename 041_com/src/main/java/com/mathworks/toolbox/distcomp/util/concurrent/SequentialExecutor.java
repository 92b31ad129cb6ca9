/*
 * Runs tasks on one thread pool so that tasks sharing a sequence context run one at a time, in
 * submission order, while tasks for different contexts may run in parallel. Under one lock, a map
 * keeps a queue for each context with a task in flight. The first task for a context goes straight
 * to the pool and later ones wait in its queue. Each finished task hands the next queued one to
 * the pool, or drops the context's entry.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;

import org.jetbrains.annotations.NotNull;

public final class SequentialExecutor {

    /**
     * A key is present only while a task for that context is running or submitted; its queue holds
     * just the tasks waiting behind it.
     */
    private final Map<Object, Queue<Runnable>> fSequencedTasks;
    private final Object fLock;

    private final ThreadPoolExecutor fExecutor;

    public SequentialExecutor(String threadNameBase, int size, long keepaliveSec) {
        fSequencedTasks = new HashMap<>();
        fLock = new Object();
        fExecutor = ConcurrencyUtil.createThreadPool(threadNameBase, size, keepaliveSec);
    }

    public void execute(@NotNull Runnable runnable, @NotNull Object sequenceCtx) {
        SequentialRunnable sequentialRunnable;
        boolean executeImmediately;
        synchronized (fLock) {
            Queue<Runnable> queue = fSequencedTasks.get(sequenceCtx);
            // No queue means nothing is in flight for this context. For example, a first call with
            // context A runs at once, and a second call with A before the first ends is queued.
            executeImmediately = queue == null;
            if (executeImmediately) {
                queue = new LinkedList<>();
                fSequencedTasks.put(sequenceCtx, queue);
            }
            sequentialRunnable = new SequentialRunnable(runnable, queue, sequenceCtx);
            if (!executeImmediately) {
                queue.add(sequentialRunnable);
            }
        }
        if (executeImmediately) {
            fExecutor.execute(sequentialRunnable);
        }
    }

    public void shutdownNow() {
        fExecutor.shutdownNow();
    }

    private final class SequentialRunnable implements Runnable {

        private final Runnable fRunnable;
        private final Queue<Runnable> fSequentialQueue;
        private final Object fKey;

        private SequentialRunnable(Runnable runnable, Queue<Runnable> queue, Object key) {
            fRunnable = runnable;
            fSequentialQueue = queue;
            fKey = key;
        }

        public void run() {
            try {
                fRunnable.run();
            } finally {
                Runnable nextRunnable = null;
                synchronized (fLock) {
                    if (fSequentialQueue.isEmpty()) {
                        // Removing the entry under the same lock as execute means a later call for
                        // this key starts a new chain instead of waiting in a queue nobody drains.
                        fSequencedTasks.remove(fKey);
                    } else {
                        // Execute the next runnable in the queue.
                        nextRunnable = fSequentialQueue.poll();
                    }
                }

                if (nextRunnable != null) {
                    fExecutor.execute(nextRunnable);
                }
            }
        }
    }
}
