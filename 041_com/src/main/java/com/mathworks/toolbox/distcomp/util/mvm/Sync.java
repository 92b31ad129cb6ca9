/*
 * Blocks the caller until a submitted MATLAB request finishes and returns its value, with an
 * optional time limit. The no-argument form uses a zero timeout and so waits indefinitely; get may
 * throw MvmExecutionException, which fetch declares and passes on.
 */
package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmExecutionException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class Sync<T>
{
    private static final long DEFAULT_TIMEOUT = 0;
    private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.SECONDS;

    private final long fTimeout;
    private final TimeUnit fTimeUnit;

    Sync()
    {
        this(DEFAULT_TIMEOUT, DEFAULT_TIME_UNIT);
    }

    Sync(final long timeout, final TimeUnit timeUnit)
    {
        this.fTimeout = timeout;
        this.fTimeUnit = timeUnit;
    }

    T fetch(final FutureResult<T> evaluationResult)
            throws TimeoutException, InterruptedException, MvmExecutionException
    {
        // A non-positive timeout waits without limit
        if (fTimeout > 0) {
            // E.g. Sync(5, SECONDS) waits at most five seconds, then throws TimeoutException
            // without cancelling the request.
            if (evaluationResult.waitForCompletion(fTimeout, fTimeUnit)) {
                return evaluationResult.get();
            } else {
                throw new TimeoutException();
            }
        } else {
            evaluationResult.waitForCompletion();
            return evaluationResult.get();
        }
    }
}
