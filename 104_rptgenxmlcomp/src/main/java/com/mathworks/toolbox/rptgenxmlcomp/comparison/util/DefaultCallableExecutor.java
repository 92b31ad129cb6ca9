package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import com.mathworks.comparisons.util.CheckNullArgument;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Simple executor to execute a callable in the current JVM rather than a remote one.
 */
public class DefaultCallableExecutor implements CallableExecutor {

    @Override
    public <T extends Serializable> T execute(final Callable<T> callable) throws Exception {
        // Runs synchronously on the calling thread. Exceptions from call() propagate unchanged.
        CheckNullArgument.check(callable, "callable");
        return callable.call();
    }
}
