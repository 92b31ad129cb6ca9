/*
 * Stand-in for the host comparison tool's services of one comparison
 * (com.mathworks.comparisons.main.BasicComparisonServiceSet): a pool of worker threads, one thread
 * that plays the engine's, the shared comparison log and a progress controller. None of them
 * writes to the temporary folder that the host names. Disposing of it stops its threads.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasicComparisonServiceSet implements ComparisonServiceSet, Disposable {
    private final ExecutorService fExecutor = Executors.newCachedThreadPool(daemon("comparison"));
    private final ExecutorService fMatlabExecutor = Executors.newSingleThreadExecutor(daemon("engine"));
    private final ProgressController fProgressController = new BasicProgressController();

    public BasicComparisonServiceSet(File tempDir) {
    }

    @Override
    public ExecutorService getExecutorService() {
        return fExecutor;
    }

    @Override
    public ExecutorService getMATLABExecutorService() {
        return fMatlabExecutor;
    }

    @Override
    public Logger getLogger() {
        return SingletonComparisonLogger.getInstance();
    }

    @Override
    public ProgressController getProgressController() {
        return fProgressController;
    }

    @Override
    public void dispose() {
        fExecutor.shutdown();
        fMatlabExecutor.shutdown();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
