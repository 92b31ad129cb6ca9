/*
 * Stand-in for the host comparison tool's future helpers (com.mathworks.comparisons.util.threading.MoreFutures).
 */
package com.mathworks.comparisons.util.threading;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.function.Consumer;

public final class MoreFutures {
    private MoreFutures() {
    }

    /** Runs the action with the future's value once it succeeds, on the thread that completes it. */
    public static <T> void onSuccess(ListenableFuture<T> future, Consumer<? super T> action) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                action.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, MoreExecutors.directExecutor());
    }
}
