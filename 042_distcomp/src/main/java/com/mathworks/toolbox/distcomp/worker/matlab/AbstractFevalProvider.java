/*
 * Runs a subclass's blocking feval in the background by queuing each request on a one-thread
 * executor, so requests run one at a time in the order they were submitted. The worker thread
 * catches any exception from feval, logs it, and passes the boolean result and the exception to an
 * optional completion callback.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base class that provides the asynchronous feval methods of FevalProvider
 * on top of the synchronous feval.
 */
public abstract class AbstractFevalProvider implements FevalProvider {
    
    /** How feval requests are handled */
    private final ExecutorService fFevalExecutor = Executors.newFixedThreadPool(1,
        NamedThreadFactory.createThreadFactory(AbstractFevalProvider.class.getSimpleName(), PackageInfo.LOGGER));
    
    public AbstractFevalProvider() {
    }
    
    @Override
    public void asyncfeval(final String function, final Object[] arguments) {
        // Passing a null callback means the result and any exception are dropped after logging.
        asyncfeval(function, arguments, null);
    }
    
    @Override
    public void asyncfeval(final String function,
                           final Object[] arguments,
                           final FevalCompleteCallback callback) {
        fFevalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false when feval throws, so the callback receives (false, exception) in
                // that case.
                boolean result = false;
                Exception exception = null;
                try {
                    result = feval(function, arguments);
                } catch (Exception e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "feval threw exception: " + e.getMessage());
                    exception = e;
                }
                // Null only through the two-argument overload or an explicit null.
                if (callback != null) {
                    callback.complete(result, exception);
                }
            }
        });
    }
    
}
