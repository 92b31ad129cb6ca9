/*
 * Stand-in for the host engine's pending function call result (com.mathworks.mvm.exec.FutureFevalResult).
 */
package com.mathworks.mvm.exec;

public interface FutureFevalResult<T> {
    T get() throws InterruptedException, MvmExecutionException;
}
