package com.mathworks.mvm.exec;

import java.io.Writer;
import java.util.concurrent.Callable;

/*
 * Stand-in for the host engine's request that runs Java code on the engine thread
 * (com.mathworks.mvm.exec.MatlabCallableRequest).
 */
public class MatlabCallableRequest<T> extends MatlabRequest<T> {

    private final Callable<T> fCallable;

    public MatlabCallableRequest(Callable<T> callable, Writer output, Writer error) {
        fCallable = callable;
    }

    Callable<T> getCallable() {
        return fCallable;
    }

    @Override
    public String getDescription() {
        return "callable " + fCallable;
    }
}
