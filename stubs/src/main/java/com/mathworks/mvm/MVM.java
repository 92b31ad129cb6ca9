/*
 * Stand-in for the host engine's worker session (com.mathworks.mvm.MVM). No engine is rebuilt: a
 * function call hands back the arguments it was given, as the engine's answer; the Hadoop task
 * functions, called through the engine's serialized feval, are run by HadoopTask.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;

import java.util.concurrent.TimeUnit;

public class MVM {
    private volatile boolean fTerminated;
    private final MatlabExecutor fExecutor = new MatlabExecutor();
    private final EventMgr fEventMgr = new EventMgr();

    @SuppressWarnings("unchecked")
    public <T> FutureFevalResult<T> feval(String function, Object... args) {
        if (fTerminated) {
            throw new IllegalStateException("MVM terminated");
        }
        if (HadoopTask.SERIALIZED_FEVAL.equals(function)) {
            return (FutureFevalResult<T>) HadoopTask.start(args);
        }
        final T answer = (T) (args.length == 1 ? args[0] : args);
        return new FutureFevalResult<T>() {
            public T get() { return answer; }
            public T get(long timeout, TimeUnit unit) { return answer; }
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
        };
    }

    public void terminate() {
        fTerminated = true;
    }

    public boolean isTerminated() {
        return fTerminated;
    }

    /** The session's request queue: with no engine behind it, a function call hands back its arguments (see the executor). */
    public MatlabExecutor getExecutor() {
        return fExecutor;
    }

    public EventMgr getEventMgr() {
        return fEventMgr;
    }

    /** A command evaluates nothing here: it completes with no answer. */
    public FutureFevalResult<Object> eval(String command) {
        return new FutureFevalResult<Object>() {
            public Object get() { return null; }
            public Object get(long timeout, TimeUnit unit) { return null; }
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
        };
    }
}
