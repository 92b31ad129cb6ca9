/*
 * Stand-in for the host engine's context (com.mathworks.mvm.context.MvmContext). No engine runs
 * here, so every function call fails as an engine error would.
 */
package com.mathworks.mvm.context;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;

public final class MvmContext {
    private static final MvmContext INSTANCE = new MvmContext();

    private MvmContext() {
    }

    public static MvmContext get() {
        return INSTANCE;
    }

    public <T> FutureFevalResult<T> feval(final String function, Object[] args) {
        return new FutureFevalResult<T>() {
            @Override
            public T get() throws MvmExecutionException {
                throw new MvmExecutionException(new MvmException("No host engine to run " + function));
            }
        };
    }
}
