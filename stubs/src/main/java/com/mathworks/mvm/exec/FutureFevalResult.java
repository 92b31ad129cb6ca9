/*
 * Stand-in for the host engine's pending function call result (com.mathworks.mvm.exec.FutureFevalResult).
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.Future;

public interface FutureFevalResult<T> extends FutureResult<T> {
    T get() throws InterruptedException, MvmExecutionException;
}
