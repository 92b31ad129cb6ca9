/*
 * Hands the outcome of a submitted MATLAB request to a ResultHandler from an MvmSwingWorker's done
 * callback, so fetch does not block. A value goes to handleResponse; an MvmExecutionException is
 * unwrapped to its MVM cause and reported with fromMvm true, any other exception passes as is with
 * false.
 */
package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;

class Async<T>
{
    private final ResultHandler<T> fResultHandler;

    Async(final ResultHandler<T> resultHandler)
    {
        fResultHandler = resultHandler;
    }

    Async()
    {
        this(new ResultHandler<T>());
    }

    void fetch(final FutureResult<T> evaluationResult)
    {
        new MvmSwingWorker<T>(evaluationResult)
        {
            @Override
            protected void done() {
                try {
                    final T response = evaluationResult.get();
                    fResultHandler.handleResponse(response);
                } catch (MvmExecutionException e) {
                    fResultHandler.handleException(e.getMvmCause(), true);
                } catch (Exception e) {
                    fResultHandler.handleException(e, false);
                }
            }
        }.runWhenReady();
    }
}
