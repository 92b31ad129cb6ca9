package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.AsyncReceiver), not served by any
 * registry: takes values one at a time; returning false asks the sender to stop. A class, as the
 * project's receivers extend it.
 */
public abstract class AsyncReceiver<T> {
    public abstract boolean receive(T value);

    /** Called once the sender has sent every value. */
    public void finished() {
    }
}
