/*
 * Runs a MATLAB function call on the MATLAB thread and returns a Future whose cancel can also
 * interrupt the call once it has started. KillableFevalCmd only gathers the function name,
 * arguments and output count; submit snapshots them into a KillableFuture and queues a callable
 * through the current MvmContext executor. The future coordinates cancel, which may run on any
 * thread, with doFeval on the MATLAB thread through fLock and two flags, and the other Future
 * methods delegate to the queued FutureCallableResult.
 */
package com.mathworks.toolbox.distcomp.util.mvm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.FutureCallableResult;
import com.mathworks.mvm.exec.MatlabCallableRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.distcomp.util.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

public final class KillableFevalCmd<T> {
    private static final Object[] NO_ARGUMENTS = new Object[0];

    private final String fFunctionName;
    /**
     * Starts empty, so a call made without withArguments passes a zero-length array.
     */
    private Object[] fArguments = NO_ARGUMENTS;
    private Integer fOutputCount = 0;

    public KillableFevalCmd(final String functionName) {
        this.fFunctionName = functionName;
    }

    public KillableFuture<T> submit() {
        return KillableFuture.create(this);
    }

    public String getFunctionName() {
        return fFunctionName;
    }

    public KillableFevalCmd<T> withArguments(final Object... arguments) {
        // Cloned so later changes to the caller's array do not reach this command.
        this.fArguments = arguments.clone();
        return this;
    }

    public KillableFevalCmd<T> withOutputCount(final int outputCount) {
        this.fOutputCount = outputCount;
        return this;
    }

    public static final class KillableFuture<T> implements Future<T> {
        private final String fFunctionName;
        private final Object[] fArguments;
        private final Integer fOutputCount;

        private final Object fLock = new Object();
        private boolean fIsRunning;
        private boolean fInterruptFeval;

        /**
         * Volatile because it is written on the submitting thread and read by cancel and the
         * Future methods from any thread.
         */
        private volatile FutureCallableResult<T> fFutureResult;

        /**
         * Copies the settings, cloning the arguments, so a command reused and changed after submit
         * does not affect this future.
         */
        private KillableFuture(final KillableFevalCmd<T> cmd) {
            this.fFunctionName = cmd.fFunctionName;
            this.fArguments = cmd.fArguments.clone();
            this.fOutputCount = cmd.fOutputCount;

            synchronized (fLock) {
                fIsRunning = false;
                fInterruptFeval = false;
            }
        }

        /**
         * Queues the request before returning, so fFutureResult is set for every future a caller
         * obtains.
         */
        static <T> KillableFuture<T> create(final KillableFevalCmd<T> cmd)
        {
            final KillableFuture<T> killableFuture = new KillableFuture<>(cmd);
            killableFuture.submit();
            return killableFuture;
        }

        private void submit() {
            final Callable<T> callable = new Callable<T>() {
                @Override
                public T call() throws Exception {
                    assert NativeMatlab.nativeIsMatlabThread();
                    return doFeval();
                }
            };
            // Output and error text of the call are discarded.
            final MatlabCallableRequest<T> matlabRequest = new MatlabCallableRequest<>(callable, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER);
            fFutureResult = MvmContext.get().getExecutor().submit(matlabRequest, DequeueMode.PPE);
        }

        private T doFeval() throws Exception {
            assert NativeMatlab.nativeIsMatlabThread();

            // Under one lock, either cancel sees fIsRunning and interrupts, or this sees
            // fInterruptFeval and skips the feval. fIsRunning is set only while the feval runs.
            synchronized (fLock) {
                if (fInterruptFeval) {
                    return null;
                }

                fIsRunning = true;
            }

            try {
                // The result of mtFeval is cast to T unchecked; a type mismatch surfaces only
                // where the caller uses the value.
                return (T) Matlab.mtFeval(fFunctionName, fArguments, fOutputCount);
            } finally {
                // Clearing the flag under the lock stops a later cancel from interrupting MATLAB
                // after this call has returned.
                synchronized (fLock) {
                    fIsRunning = false;
                }
            }
        }

        /**
         * Attempt to cancel the feval. This is not guaranteed to work.
         * @param mayInterruptIfRunning {@inheritDoc}
         * @return {@inheritDoc}
         */
        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            try {
                // The return value reflects only whether the queued request was cancelled; the
                // flag and interrupt below run in finally whatever that call returns or throws.
                return fFutureResult != null && fFutureResult.cancel(mayInterruptIfRunning);
            } finally {
                synchronized (fLock) {
                    // Set even when mayInterruptIfRunning is false, so a request that still
                    // reaches doFeval returns null without calling the function.
                    fInterruptFeval = true;

                    if (fIsRunning && mayInterruptIfRunning) {
                        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Interrupting current MCR");
                        MatlabMCRFactory.getForCurrentMCR().interrupt();
                    }
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return fFutureResult.isCancelled();
        }

        @Override
        public boolean isDone() {
            return fFutureResult.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return fFutureResult.get();
        }

        @Override
        public T get(final long timeout, @NotNull final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return fFutureResult.get(timeout, unit);
        }
    }


}
