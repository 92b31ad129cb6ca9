/*
 * Stand-in for the host comparison tool's services of a Swing report window
 * (com.mathworks.comparisons.gui.hierarchical.util.SwingUIServiceSet).
 */
package com.mathworks.comparisons.gui.hierarchical.util;

import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.main.ServiceSetDecorator;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class SwingUIServiceSet extends ServiceSetDecorator implements UIServiceSet {
    private final FindAppSet fFindAppSet;
    private final ExecutorService fUserActionExecutor;
    private final EventNotifier fDataModelDestructionNotifier = new EventNotifier();

    public SwingUIServiceSet(FindAppSet findAppSet, ComparisonServiceSet services, Executor userActionExecutor) {
        super(services);
        fFindAppSet = findAppSet;
        fUserActionExecutor = userActionExecutor instanceof ExecutorService
                ? (ExecutorService) userActionExecutor : new ExecutorAdapter(userActionExecutor);
    }

    @Override
    public FindAppSet getFindAppSet() {
        return fFindAppSet;
    }

    @Override
    public ExecutorService getUserActionExecutor() {
        return fUserActionExecutor;
    }

    /** The comparison's own executor. */
    @Override
    public Executor getBackgroundExecutor() {
        return getExecutorService();
    }

    @Override
    public EventNotifier getDataModelDestructionNotifier() {
        return fDataModelDestructionNotifier;
    }

    /** Stops the executor of the user's actions: a report that closes takes no more. */
    public void dispose() {
        fUserActionExecutor.shutdown();
    }

    /** A plain executor seen as an executor service; shutting it down only refuses further work. */
    private static final class ExecutorAdapter extends AbstractExecutorService {
        private final Executor fExecutor;
        private volatile boolean fShutdown;

        ExecutorAdapter(Executor executor) {
            fExecutor = executor;
        }

        @Override
        public void execute(Runnable command) {
            if (fShutdown) {
                throw new java.util.concurrent.RejectedExecutionException();
            }
            fExecutor.execute(command);
        }

        @Override
        public void shutdown() {
            fShutdown = true;
        }

        @Override
        public List<Runnable> shutdownNow() {
            fShutdown = true;
            return java.util.Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return fShutdown;
        }

        @Override
        public boolean isTerminated() {
            return fShutdown;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return fShutdown;
        }
    }
}
