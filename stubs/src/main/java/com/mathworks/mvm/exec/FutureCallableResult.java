package com.mathworks.mvm.exec;

/*
 * Stand-in for the host engine's pending result of a Java callable run on the engine thread
 * (com.mathworks.mvm.exec.FutureCallableResult).
 */
public interface FutureCallableResult<T> extends FutureResult<T> {
}
