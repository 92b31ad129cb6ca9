/*
 * Stand-in for the host engine's worker session (com.mathworks.mvm.MVM). No engine is rebuilt: a
 * function call hands back the arguments it was given, as the engine's answer.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.exec.FutureFevalResult;

import java.util.concurrent.TimeUnit;

public class MVM {
    private volatile boolean fTerminated;

    public FutureFevalResult<Object> feval(String function, Object... args) {
        if (fTerminated) {
            throw new IllegalStateException("MVM terminated");
        }
        final Object answer = args.length == 1 ? args[0] : args;
        return new FutureFevalResult<Object>() {
            public Object get() { return answer; }
            public Object get(long timeout, TimeUnit unit) { return answer; }
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
        };
    }

    public void terminate() {
        fTerminated = true;
    }
}
