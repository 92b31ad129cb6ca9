/*
 * A thread pool that can stop starting tasks on demand. pause sets a shared flag, and
 * beforeExecute, which runs on a worker thread just before each task, blocks while the flag is
 * set. Tasks already running keep going, and queued or newly submitted tasks wait. resume clears
 * the flag so waiting workers go on.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private SignalingAtomicBoolean isPaused;

    public PausableThreadPoolExecutor(int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        isPaused = new SignalingAtomicBoolean();
    }

    public PausableThreadPoolExecutor(int corePoolSize,
            int maximumPoolSize,
            long keepAliveTime,
            TimeUnit unit,
            BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        isPaused = new SignalingAtomicBoolean();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        try {
            isPaused.awaitFalse();
        }
        catch (InterruptedException e) {
            // The interrupt status is restored on the worker, but beforeExecute then returns
            // normally, so the task runs even though the pause had not ended.
            t.interrupt();
        }
    }

    public void pause() {
        isPaused.set(true);
    }

    public void resume() {
        isPaused.set(false);
    }

}
