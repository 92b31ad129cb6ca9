/*
 * Runs feval calls asynchronously on a single daemon worker thread, so queued calls execute one at
 * a time in submission order; subclasses supply the feval that does the work. Each call's success
 * flag and any exception it threw are handed to an optional callback once it finishes.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractFevalProvider implements FevalProvider {

    private final ExecutorService fFevalExecutor;

    public AbstractFevalProvider() {
        // With one thread in the pool, a second asyncfeval waits in the queue until the previous
        // feval has returned.
        fFevalExecutor = Executors.newFixedThreadPool(1, NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fEvalExecutor-", PackageInfo.LOGGER));
    }

    @Override
    public void asyncfeval(final String function, final Object[] arguments) {
        asyncfeval(function, arguments, null);
    }

    @Override
    public void asyncfeval(final String function, final Object[] arguments, final FevalCompleteCallback callback) {
        fFevalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Exception exception = null;

                try {
                    success = feval(function, arguments);
                } catch (Exception e) {
                    Logger.log(DistcompLevel.ONE, this, "feval threw exception: " + e.getMessage());
                    exception = e;
                }

                // If feval threw, the callback sees success false together with the exception;
                // with a null callback the outcome is only logged on failure.
                if (callback != null) {
                    callback.complete(success, exception);
                }
            }
        });
    }
}
