/*
 * Stand-in for the host engine's context (com.mathworks.mvm.context.MvmContext): the session's own
 * MVM (its callers hold it as either type). No engine runs here, so every function call or
 * evaluation fails as an engine error would.
 */
package com.mathworks.mvm.context;

import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;

import java.util.concurrent.TimeUnit;

public final class MvmContext extends com.mathworks.mvm.MVM {
    private static final MvmContext INSTANCE = new MvmContext();
    private final MatlabExecutor fExecutor = new MatlabExecutor();
    private final EventMgr fEventMgr = new EventMgr();

    private MvmContext() {
    }

    public static MvmContext get() {
        return INSTANCE;
    }

    @Override
    public MatlabExecutor getExecutor() {
        return fExecutor;
    }

    @Override
    public EventMgr getEventMgr() {
        return fEventMgr;
    }

    @Override
    public <T> FutureFevalResult<T> feval(final String function, Object... args) {
        return failed("No host engine to run " + function);
    }

    @Override
    public FutureFevalResult<Object> eval(final String command) {
        return failed("No host engine to evaluate " + command);
    }

    /** Evaluation with the command's output and error writers (none here: it fails as above). */
    public FutureFevalResult<Object> eval(final String command, final java.io.Writer out, final java.io.Writer err) {
        return eval(command);
    }

    private static <T> FutureFevalResult<T> failed(final String message) {
        return new FutureFevalResult<T>() {
            @Override
            public T get() throws MvmExecutionException {
                throw new MvmExecutionException(new MvmException(message));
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
    }
}
