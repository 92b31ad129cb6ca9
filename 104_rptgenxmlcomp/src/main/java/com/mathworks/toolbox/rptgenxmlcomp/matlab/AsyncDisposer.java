/*
 * Runs a Disposable's dispose on a background thread so the caller does not block, and lets
 * callers poll whether disposal has finished.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.util.Disposable;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AsyncDisposer {

    private final FutureTask<Void> fDisposeTask;

    public AsyncDisposer(final Disposable disposable) {
        fDisposeTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                disposable.dispose();
                return null;
            }
        });
    }

    public void startDispose(){
        new Thread(fDisposeTask).start();
    }

    public boolean isDisposed() {
        // Also true if dispose threw, because FutureTask counts an exceptional finish as done.
        return fDisposeTask.isDone();
    }
}
