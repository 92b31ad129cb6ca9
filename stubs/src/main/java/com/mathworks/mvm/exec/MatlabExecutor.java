/*
 * Stand-in for the host engine's request executor (com.mathworks.mvm.exec.MatlabExecutor). No engine
 * runs here: a function call hands back the arguments it was given as its outputs (the worker
 * stand-in of the pool and the job manager's tasks), any other request fails as an engine error would; after
 * an evaluation the engine is back at its prompt (IqmInputRequestEvent). A call that changes what the
 * engine keeps (the project history, EngineHistory) runs as it is submitted, whether its result is read or not.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class MatlabExecutor {

    public <T> FutureFevalResult<T> submit(MatlabRequest<T> request) {
        return submit(request, DequeueMode.PPE);
    }

    public <T> FutureFevalResult<T> submit(MatlabRequest<T> request, DequeueMode mode, String queue) {
        return submit(request, mode);
    }

    /** Java code for the engine thread runs on the engine stand-in's engine thread. */
    public <T> FutureCallableResult<T> submit(final MatlabCallableRequest<T> request, DequeueMode mode) {
        final FutureTask<T> task = com.mathworks.jmi.NativeMatlab.runOnMatlabThread(request.getCallable());
        return new FutureCallableResult<T>() {
            @Override
            public T get() throws InterruptedException, MvmExecutionException {
                try {
                    return task.get();
                } catch (ExecutionException e) {
                    throw new MvmExecutionException(new MvmException(String.valueOf(e.getCause())));
                }
            }
            @Override
            public T get(long timeout, TimeUnit unit) throws InterruptedException, MvmExecutionException {
                return get();
            }
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return task.cancel(mayInterruptIfRunning);
            }
            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }
            @Override
            public boolean isDone() {
                return task.isDone();
            }
        };
    }

    public <T> FutureFevalResult<T> submit(final MatlabRequest<T> request, DequeueMode mode) {
        if (request instanceof MatlabEvalRequest) {
            // The evaluation is over at once (it fails, below): the engine is back at its prompt.
            com.mathworks.mvm.context.MvmContext.get().getEventMgr().fireMvmEvent(
                    new com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent());
        }
        FutureFevalResult<T> result = new FutureFevalResult<T>() {
            private boolean fAnswered;
            private Object fAnswer;
            private MvmExecutionException fError;

            /** A request is answered once, however often its result is read. */
            @Override
            @SuppressWarnings("unchecked")
            public synchronized T get() throws MvmExecutionException {
                if (request instanceof MatlabFevalRequest) {
                    if (!fAnswered) {
                        try {
                            fAnswer = ((MatlabFevalRequest<T>) request).answer();
                        } catch (Exception e) {
                            fError = new MvmExecutionException(new MvmException(String.valueOf(e)));
                        }
                        fAnswered = true;
                    }
                    if (fError != null) {
                        throw fError;
                    }
                    return (T) fAnswer;
                }
                throw new MvmExecutionException(new MvmException("No host engine to run " + request.getDescription()));
            }

            @Override
            public T get(long timeout, TimeUnit unit) throws MvmExecutionException {
                return get();
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }
        };
        if (request instanceof MatlabFevalRequest && ((MatlabFevalRequest<T>) request).runsWhenSubmitted()) {
            try {
                result.get();
            } catch (MvmExecutionException | InterruptedException e) {
                // The error is kept: the next get() throws it, as the engine's result would.
            }
        }
        return result;
    }
}
