/*
 * Stand-in for the host comparison tool's logging helpers (com.mathworks.comparisons.log.LogUtils).
 */
package com.mathworks.comparisons.log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.logging.Level;

public final class LogUtils {
    private LogUtils() {
    }

    /** Logs the failure of the future, if it fails. */
    public static void logFutureException(ListenableFuture<?> future, Logger logger) {
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Throwable t) {
                if (logger != null) {
                    logger.log(Level.SEVERE, t);
                }
            }
        }, MoreExecutors.directExecutor());
    }
}
