/*
 * Stand-in for the host's com.mathworks.jmi.mdt.MatlabCallable (the engine runtime's task type):
 * work to run on the engine's thread, whose result is then handed to the event thread.
 */
package com.mathworks.jmi.mdt;

public interface MatlabCallable<T> {
    /** Runs on the engine's thread. */
    T call();

    /** Runs on the event thread with call's result. */
    void callOnEdt(T result, boolean interrupted);
}
